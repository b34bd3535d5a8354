/*
 * Shows every device known to DeviceManager in one vertical list, or an image instead when there
 * are none. onCreateView finds the views. onViewCreated builds the adapter over arrayList and then
 * calls getDevices, which refills that list and switches which view is visible. refresh and
 * normalMode both reuse getDevices.
 */
package hk.com.quavonex.netzhome.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hk.com.quavonex.netzhome.Adapter.AllDeviceAdapter
import hk.com.quavonex.netzhome.Model.DeviceManager
import hk.com.quavonex.netzhome.Model.NexusDevice
import hk.com.quavonex.netzhome.R

class AllDeviceFragment : Tag_fragment_base() {
    lateinit var recyclerView: RecyclerView
    var scrollView: ScrollView? = null
    var allDeviceAdapter: AllDeviceAdapter? = null
    var empty_list : ImageView? = null
    /**
     * getDevices clears and refills this instance rather than replacing it, and it is the instance
     * handed to the adapter in onViewCreated.
     */
    var arrayList : ArrayList<NexusDevice> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.fragment_all_device, container, false)
        recyclerView = view.findViewById<View>(R.id.all_device_recyclerView) as RecyclerView
        scrollView = view.findViewById(R.id.fragment_all_device_scrollView) as ScrollView
        empty_list = view.findViewById(R.id.fragment_all_device_empty) as ImageView
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The new list is made before the adapter is built, so the adapter and getDevices work on
        // the same instance.
        arrayList = ArrayList<NexusDevice>()

        allDeviceAdapter = AllDeviceAdapter(
            activity!!,
            arrayList,
            object : AllDeviceAdapter.OnStartDragListener {
                // Drag starts are ignored because the body is empty.
                override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {

                }
            })


        allDeviceAdapter?.setIsClickable(true)
        recyclerView.setLayoutManager(LinearLayoutManager(activity, RecyclerView.VERTICAL, false))
        recyclerView.adapter = allDeviceAdapter
        val itemDecorator =
            DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        itemDecorator.setDrawable(
            ContextCompat.getDrawable(
                activity!!,
                R.drawable.all_device_listitem_divider
            )!!
        )
        recyclerView.addItemDecoration(itemDecorator)
        getDevices()
    }

    /**
     * Rebuilds the list in wp, wl, wt order. With 2, 0 and 1 devices the list holds 3, the scroll
     * view shows and the empty image hides. If this runs before the views or adapter exist, the
     * null checks skip those updates and only the list is refilled.
     */
    fun getDevices() {
        arrayList.clear()
        if(DeviceManager.getSharedManager() != null) {
            arrayList.addAll(DeviceManager.getSharedManager().wpDevices())
            arrayList.addAll(DeviceManager.getSharedManager().wlDevices())
            arrayList.addAll(DeviceManager.getSharedManager().wtDevices())
        }

        if(allDeviceAdapter != null) {
            if(allDeviceAdapter != null) {
                allDeviceAdapter!!.notifyDataSetChanged()
            }
        }

        if(scrollView != null) {
            // With 0 devices the scroll view is GONE and empty_list is VISIBLE, and any other
            // count swaps both.
            scrollView!!.visibility = if (arrayList.size == 0) View.GONE else View.VISIBLE
        }
        if(empty_list != null) {
            empty_list!!.visibility = if (arrayList.size == 0) View.VISIBLE else View.GONE
        }
    }

    fun refresh() {
        getDevices()
    }

    override fun normalMode() {
        super.normalMode()
        // Only the first of the five inherited flags is true, and the devices are reloaded
        // afterwards.
        btnArray = booleanArrayOf(
            true,
            false,
            false,
            false,
            false
        )
        getDevices()
    }

    override fun getIcon(activated : Boolean): Int {
        return if(activated) R.drawable.all_on else R.drawable.all_off
    }
}
