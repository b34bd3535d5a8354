/*
 * Lets the user attach a scene to the device named in the launching intent, either by picking an
 * existing one or by creating a new one. Each resume fetches scenes through QuavonexAPI, and its
 * callbacks copy the API's stored list into arrayList, which the adapter holds by reference.
 * Picking an existing scene is handled inside ChooseSceneAdapter, which closes this screen through
 * its APICallback. Choosing create opens CreateSceneActivity with request code 77, and the
 * returned sceneId is sent to RetrofitAPI.addSceneToDevice in the slot that number selects.
 * getBundle must run before initView because the adapter is built with deviceId and number.
 */
package hk.com.quavonex.netzhome.Activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import hk.com.quavonex.netzhome.Adapter.ChooseSceneAdapter
import hk.com.quavonex.netzhome.Api.QuavonexAPI
import hk.com.quavonex.netzhome.Api.RetrofitAPI
import hk.com.quavonex.netzhome.Model.Scene
import hk.com.quavonex.netzhome.R

import org.json.JSONObject

class ChooseSceneActivity : AppCompatActivity() {
    lateinit var recyclerView: RecyclerView
    /**
     * This object is handed to the adapter, so refreshList must change it in place rather than
     * reassign it.
     */
    var arrayList = arrayListOf<Scene>()
    lateinit var chooseSceneAdapter: ChooseSceneAdapter
    lateinit var backBtn: ImageView
    lateinit var deviceId: String
    lateinit var quavonexAPI: QuavonexAPI
    /**
     * Decides which addSceneToDevice argument carries the new scene id; it defaults to 1 when the
     * intent has no "number" extra, and values other than 1 or 2 make onActivityResult do nothing.
     */
    var number = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_scene)
        // Both success callbacks reload from QuavonexAPI's stored scene list. A failure leaves the
        // list as it was.
        quavonexAPI = QuavonexAPI(object : QuavonexAPI.Callback {
            override fun onSuccess(successCode: QuavonexAPI.QuavonexAPICallback) {
                Log.v("quavonexAPI", "$successCode")
                refreshList()
            }

            override fun onFail(failCode: QuavonexAPI.QuavonexAPICallback) {}
            override fun onSuccessWithJson(successCode: QuavonexAPI.QuavonexAPICallback, jsonObject: JSONObject) {
                refreshList()
                Log.v("quavonexAPI", "$jsonObject")
            }
        })
        getBundle()
        initView()
    }


    /**
     * Refetching here also reloads the list after returning from CreateSceneActivity.
     */
    override fun onResume() {
        super.onResume()
        getSceneList()
    }


    fun getBundle() {
        // The !! throws if the extra is missing; a blank id calls finish, but onCreate still goes
        // on to initView with that id.
        deviceId = intent.getStringExtra("deviceId")!!
        number = intent.getIntExtra("number",1)
        if (deviceId.isBlank()) finish()
    }

    fun initView() {
        recyclerView = findViewById(R.id.choose_scene_adapter)
        backBtn = findViewById(R.id.webview_back)
        backBtn.setOnClickListener {
            finish()
        }
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        chooseSceneAdapter = ChooseSceneAdapter(
            this,
            deviceId,
            number,
            arrayList,
            object : ChooseSceneAdapter.APICallback {
                override fun onSuccess() {
                    finish()
                }
            }, object : ChooseSceneAdapter.ChooseSceneAdapterInterface {
                override fun onItemClick() {
                    val intent = Intent(this@ChooseSceneActivity, CreateSceneActivity::class.java)
                    intent.putExtra("isCreateAtWT21", true)
                    // 77 is the request code that onActivityResult matches.
                    startActivityForResult(intent,77)
                }
            }
        )
        chooseSceneAdapter.setIsClickable(true)
        recyclerView.adapter = chooseSceneAdapter
    }

    fun getSceneList() {
        quavonexAPI.listScene()
    }

    /**
     * Clears and refills the shared list, then redraws every row, because the adapter has no copy
     * of its own.
     */
    fun refreshList() {
        arrayList.clear()
        arrayList.addAll(QuavonexAPI.getSceneList())
        Log.v("sceneList", "${QuavonexAPI.getSceneList()}")
        chooseSceneAdapter.notifyDataSetChanged()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.v("ChooseSceneActivity", "$requestCode")
        // Only the request code and the presence of data are checked, not resultCode; a null data
        // intent leaves the list as it was loaded on resume.
        if (requestCode == 77) {
            if (data != null) {
                when (number) {
                    1 -> {
                        // With number 1 the scene id goes in the first of the two nullable id
                        // arguments and the second is null; on success the screen closes, and on
                        // failure the list is reloaded.
                        RetrofitAPI.addSceneToDevice(
                            deviceId,
                            data.getStringExtra("sceneId"), null,
                            object : RetrofitAPI.RetrofitCallback<String> {
                                override fun onSuccess(result: String) {
                                    Log.v("addSceneToDevice", "$number")
                                    finish()
                                }

                                override fun onFail(code: String) {
                                    Log.v("addSceneToDevice", code)
                                    getSceneList()
                                }
                            })
                    }
                    2 -> {
                        // With number 2 the id goes in the second slot and the first is null, with
                        // the same success and failure handling.
                        RetrofitAPI.addSceneToDevice(
                            deviceId, null,
                           data.getStringExtra("sceneId"),
                            object : RetrofitAPI.RetrofitCallback<String> {
                                override fun onSuccess(result: String) {
                                    Log.v("addSceneToDevice", "$number")
                                    finish()
                                }

                                override fun onFail(code: String) {
                                    Log.v("addSceneToDevice", code)
                                    getSceneList()
                                }
                            })
                    }
                }
            }
        }
    }
}
