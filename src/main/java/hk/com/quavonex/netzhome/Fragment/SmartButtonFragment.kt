/*
 * Shows the scenes linked to one smart button device in two lists, one for single clicks and one
 * for double clicks. onViewCreated reads the device id from the "deviceID" argument and passes it
 * to both adapters, which differ by the values 1 and 2. updateList replaces both lists from a JSON
 * object and notifies the adapters, so onViewCreated must run first for the lists to show.
 */
package hk.com.quavonex.netzhome.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hk.com.quavonex.netzhome.Adapter.SmartButtonListAdapter
import hk.com.quavonex.netzhome.Model.Scene
import hk.com.quavonex.netzhome.R
import org.json.JSONObject

class SmartButtonFragment : DeviceSubScreenFragment() {
    // Getter renamed so it does not clash with Fragment.getId()
    @get:JvmName("getId_2")
    var id : String? = null
    /**
     * This backs the single-click list, and updateList clears it and adds at most one scene, from
     * "deviceScene1".
     */
    var arrayList : ArrayList<Scene> = ArrayList<Scene>()
    /**
     * This backs the double-click list, filled the same way from "deviceScene2".
     */
    var arrayList2 : ArrayList<Scene> = ArrayList<Scene>()
    lateinit var recyclerView_oneClick: RecyclerView
    lateinit var recyclerView_doubleClick: RecyclerView
    lateinit var smartButtonListAdapter: SmartButtonListAdapter
    lateinit var smartButtonListAdapter2: SmartButtonListAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.fragment_smart_button, container, false)
        recyclerView_oneClick = view.findViewById<View>(R.id.fragment_smart_button_one_click_list) as RecyclerView
        recyclerView_doubleClick = view.findViewById<View>(R.id.fragment_smart_button_double_click_list) as RecyclerView
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = this.arguments
        id = args?.getString("deviceID")
        smartButtonListAdapter = SmartButtonListAdapter(context!!, id, 1, arrayList, object : SmartButtonListAdapter.OnStartDragListener {
            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {

            }
        })
        smartButtonListAdapter.setIsClickable(true)
        // Apart from its list, the third argument (2 here, 1 above) is the only value that differs
        // from the first adapter.
        smartButtonListAdapter2 = SmartButtonListAdapter(context!!, id, 2, arrayList2, object : SmartButtonListAdapter.OnStartDragListener {
            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {

            }
        })
        smartButtonListAdapter2.setIsClickable(true)

        recyclerView_oneClick.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        recyclerView_doubleClick.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))

        recyclerView_oneClick.setAdapter(smartButtonListAdapter)
        recyclerView_doubleClick.setAdapter(smartButtonListAdapter2)

    }

    override fun getType() : SubScreenType {
        return SubScreenType.SubScreenSmartButton
    }

    override fun getTitle(): String {
        return ""
    }

    /**
     * Both lists are cleared before parsing, so a failure keeps whatever was added before it. If
     * deviceScene1 parses but deviceScene2 lacks "name", the single-click list holds one scene and
     * the double-click list is empty.
     */
    fun updateList(jsonObject: JSONObject) {
        try {
            arrayList.clear()
            arrayList2.clear()
            // isNull is true both for an absent key and for an explicit JSON null, and either one
            // leaves this list empty.
            if (!jsonObject.isNull("deviceScene1")) {
                var deviceScene1Obj = jsonObject.getJSONObject("deviceScene1")
                // A missing id, name or icon throws JSONException. That skips the rest of the
                // parsing, and the catch then notifies the adapters that exist.
                var scene1 = Scene(
                    deviceScene1Obj.getString("id"),
                    deviceScene1Obj.getString("name"),
                    deviceScene1Obj.getString("icon"))
                arrayList.add(scene1)
            }
            if (!jsonObject.isNull("deviceScene2")) {
                var deviceScene2Obj = jsonObject.getJSONObject("deviceScene2")
                var scene2 = Scene(
                    deviceScene2Obj.getString("id"),
                    deviceScene2Obj.getString("name"),
                    deviceScene2Obj.getString("icon"))
                arrayList2.add(scene2)
            }
            // If updateList runs before onViewCreated, reading the uninitialized lateinit adapter
            // throws here and the catch handles it.
            smartButtonListAdapter.notifyDataSetChanged()
            smartButtonListAdapter2.notifyDataSetChanged()
        } catch(e : Exception) {
            e.printStackTrace()
            if (this::smartButtonListAdapter.isInitialized) smartButtonListAdapter.notifyDataSetChanged()
            if (this::smartButtonListAdapter2.isInitialized) smartButtonListAdapter2.notifyDataSetChanged()
        }
    }
}
