/*
 * Creates a scene, or edits the name and icon of an existing one, from a name field and an icon
 * index. The extras decide the path: isEdit with scene_id calls updateScene, and otherwise
 * createScene is called. isCreateAtWT21 decides where a new scene's id goes. Results arrive
 * through the QuavonexAPI.Callback methods; the activity passes itself to QuavonexAPI as that
 * callback.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Fragment.BubbleSelectSceneIconFragment;
import hk.com.quavonex.netzhome.Model.Scene;
import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;

/**
 * Collects a scene name and icon and creates the scene through QuavonexAPI. The result comes back in
 * onSuccessWithJson.
 */
public class CreateSceneActivity extends LocalizationActivity implements View.OnClickListener
        ,QuavonexAPI.Callback{

    Context mContext;
    ViewHolder viewHolder;
    /**
     * Icon index sent to the API as a decimal string. It starts at 0, and setIcon is the only
     * method that changes it.
     */
    int iconNum = 0;

    boolean isEdit;
    String scene_id;

    /**
     * When true, a successful create returns the new id to the caller instead of opening the
     * scene's detail screen.
     */
    boolean isCreateAtWT21;

    QuavonexAPI quavonexAPI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_scene);

        mContext = this;
        // Extras are read before initView because the title text depends on isEdit.
        getExtras();
        quavonexAPI = new QuavonexAPI(this);

        initView();
        // Runs after initView because it loads into viewHolder.icon.
        setIcon(0);
        
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    private void getExtras(){
        Intent intent = getIntent();

        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){

                isCreateAtWT21 = bundle.getBoolean("isCreateAtWT21", false);

                // scene_id is read only in edit mode, where next updates that scene.
                isEdit = bundle.getBoolean("isEdit",false);
                if(isEdit)
                    scene_id = bundle.getString("scene_id");
            }
        }
    }

    private void initView(){

        if(viewHolder == null)
            viewHolder = new ViewHolder();

        viewHolder.backBtn = (ImageView) findViewById(R.id.activity_create_scene_backBtn);
        viewHolder.nextBtn = (ImageView) findViewById(R.id.activity_create_scene_nextBtn);
        viewHolder.icon = (ImageView) findViewById(R.id.activity_create_scene_icon);
        viewHolder.name_edit = (EditText) findViewById(R.id.activity_create_scene_editText_name);
        viewHolder.title = (TextView) findViewById(R.id.activity_create_scene_title);

        if(viewHolder.backBtn != null){
            viewHolder.backBtn.setOnClickListener(this);
        }

        if(viewHolder.nextBtn != null){
            viewHolder.nextBtn.setOnClickListener(this);
        }

        if(viewHolder.icon != null){
            viewHolder.icon.setOnClickListener(this);
        }

        if(viewHolder.title != null){
            viewHolder.title.setText(isEdit ? R.string.scene_setting_title : R.string.create_scene_title);
        }
        
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.activity_create_scene_backBtn:
                finish();
                break;

            case R.id.activity_create_scene_nextBtn:
              // Nothing is sent unless the name length is between 1 and 20. The name is trimmed
              // before it is sent.
              if(validateSceneName()){
                if(isEdit)
                    quavonexAPI.updateScene(scene_id, viewHolder.name_edit.getText().toString().trim(),Integer.toString(iconNum));
                else
                    quavonexAPI.createScene(viewHolder.name_edit.getText().toString().trim(),Integer.toString(iconNum));
              }
                break;

            case R.id.activity_create_scene_icon:

                // The picker fragment is added over android.R.id.content and put on the back
                // stack, so Back removes the picker before it closes this screen.
                BubbleSelectSceneIconFragment bubbleSelectSceneIconFragment = new BubbleSelectSceneIconFragment();
                FragmentManager fm = getFragmentManager();
                fm.beginTransaction()
                        .add(android.R.id.content, bubbleSelectSceneIconFragment, BubbleSelectSceneIconFragment.class.toString())
                        .addToBackStack(BubbleSelectSceneIconFragment.class.toString())
                        .commit();
                break;

            default:
                break;
        }

    }

   /**
    * Stores the index used by the next button and shows Scene.getSceneIcon(iconNum) as the Glide
    * placeholder at 80 by 80.
    */
   public void setIcon(int iconNum){
        this.iconNum = iconNum;

       Glide.with(this)
               .load("")
               .override(80, 80)
               .fitCenter()
               .placeholder(Scene.getSceneIcon(iconNum))
               .into(viewHolder.icon);
    }

    /**
     * Lengths 1 to 20 pass. For example, 21 characters set the error on the field and return
     * false, so no API call is made.
     */
    private boolean validateSceneName(){
        if (viewHolder.name_edit.getText().length()<1 ||
                viewHolder.name_edit.getText().length()>20) {
            viewHolder.name_edit.setError(getResources().getString(R.string.room_addRoom_name_error_message));
            return false;
        }

        return true;
    }

    /**
     * Neither plain success nor failure is acted on here, so a failed request leaves the screen
     * open without a message.
     */
    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback callback) {

    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback callback, JSONObject response) {
        switch (callback){
            case onCreateScene:

                try {
                    // All four fields must be non-null before a Scene is built, though seq itself
                    // is not used.
                    if(!response.isNull("id") && !response.isNull("name") && !response.isNull("icon")  && !response.isNull("seq")){
                        Scene scene = new Scene(response.getString("id"),
                                response.getString("name"),response.getString("icon"));

                        // Adds the new scene to the static QuavonexAPI.scenes list, where other
                        // screens can see it without a reload.
                        QuavonexAPI.scenes.add(scene);

                        if(isCreateAtWT21){
                            Intent mIntent = new Intent();
                            mIntent.putExtra("sceneId", response.getString("id"));

                            // The caller receives result code 77 with the new id under "sceneId".
                            setResult(77, mIntent);
                            finish();
                        }else{
                            Intent mIntent = new Intent(mContext, SceneDetailActivity.class);
                            mIntent.putExtra("sceneId", response.getString("id"));

                            startActivity(mIntent);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Runs after every create response, so the screen closes even when fields are
                // missing or parsing throws.
                finish();
                break;
            case onUpdateScene:
                finish();
                break;
            default:
                break;
        }


    }

    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback callback) {

    }

    /**
     * Views found in initView. The name field and icon are used without null checks in
     * validateSceneName and setIcon.
     */
    private class ViewHolder{
        public ImageView nextBtn,backBtn;
        public ImageView icon;
        public EditText name_edit;
        public TextView title;
    }

}
