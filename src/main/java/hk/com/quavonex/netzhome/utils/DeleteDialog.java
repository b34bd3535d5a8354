/*
 * Confirmation dialog that, when yes is tapped, sends one server request chosen by delete_type and
 * reports a completed change through DialogInterface.onDelete. Each constructor fills a different
 * input: a single Id, an Id with a display name, a list of Ids, or a list of Scene objects with a
 * name. Each type reads only some of these, plus the values given through setRuleId, setSceneId,
 * setRoomIds and setIndex. onCreate builds the title from the same type, and onClick dispatches
 * the request. Most handlers parse resCode from the JSON reply, calling onDelete and dismissing on
 * "200" and showing a message for "500" or any other code.
 */
package hk.com.quavonex.netzhome.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Scene;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDialog extends Dialog implements
        View.OnClickListener {

    public Context mContext;
    public Dialog d;
    public TextView yes, no, title;
    /**
     * Picks both the title in onCreate and the request in onClick; it must match the constructor
     * used, since each type reads only the fields its constructor or setters fill.
     */
    public DELETE_TYPE delete_type;
    /**
     * Single target id, read by Device, DeviceFromRoom, PlaceGroup, PlaceGroupRoom, SceneAction,
     * RuleUnit, RuleAction and SmartButtonItem.
     */
    public String Id;
    /**
     * Read only by SmartButtonItem: 1, the default, and 2 each send a request, and any other value
     * makes yes do nothing.
     */
    public int index = 1;
    /**
     * The nested DialogInterface declared below, not android.content.DialogInterface, which this
     * file does not import.
     */
    public DialogInterface dialogInterface;
    /**
     * Needed by RuleUnit and RuleAction and read when yes is tapped, so setRuleId has to be called
     * before that.
     */
    public String ruleId;
    /**
     * Filled only by the list constructor; Sensors, Sockets and Lights use its size in the title,
     * and those three plus Rule send it in the request, so these four types need that constructor.
     */
    private ArrayList<String> Ids;
    /**
     * Filled only by the scene constructor and read only by the Scenes request, which turns it
     * into a list of ids.
     */
    private ArrayList<Scene> scenes;
    /**
     * Put into the title for Device, Scenes, SceneAction, DeviceFromRoom and PlaceGroup; when it
     * is null, those titles are empty.
     */
    private String name;
    private String sceneId;
    /**
     * Set through setRoomIds and sent only by the PlaceGroupRoom request.
     */
    private ArrayList<String> roomIds;

    public DeleteDialog(Context context, String Id, DELETE_TYPE delete_type, DialogInterface dialogInterface) {
        super(context);
        this.Id = Id;
        this.mContext = context;
        this.delete_type = delete_type;
        this.dialogInterface = dialogInterface;
    }

    public DeleteDialog(Context context, String Id, String name, DELETE_TYPE delete_type, DialogInterface dialogInterface) {
        super(context);
        this.Id = Id;
        this.mContext = context;
        this.name = name;
        this.delete_type = delete_type;
        this.dialogInterface = dialogInterface;
    }

    public DeleteDialog(Context context, ArrayList<String> Ids, DELETE_TYPE delete_type, DialogInterface dialogInterface) {
        super(context);
        this.Ids = Ids;
        this.mContext = context;
        this.delete_type = delete_type;
        this.dialogInterface = dialogInterface;
    }

    public DeleteDialog(Context context, ArrayList<Scene> scenes, String name, DELETE_TYPE delete_type, DialogInterface dialogInterface) {
        super(context);
        this.scenes = scenes;
        this.mContext = context;
        this.name = name;
        this.delete_type = delete_type;
        this.dialogInterface = dialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_delete_dialog);
        yes = (TextView) findViewById(R.id.custom_delete_dialog_btn_yes);
        no = (TextView) findViewById(R.id.custom_delete_dialog_btn_no);
        title = (TextView) findViewById(R.id.custom_delete_dialog_title);

        String deleteTitle = "";
        switch (delete_type) {
            case Device:
                // These five types share one format string that takes the name; PlaceGroupRoom,
                // Rule, RuleAction and RuleUnit use fixed text, and the three device-list types
                // put the id count into their own strings.
                deleteTitle = name != null ? String.format(mContext.getResources().getString(R.string.delete_dialog_title), name) : "";
                break;
            case Scenes:
                deleteTitle = name != null ? String.format(mContext.getResources().getString(R.string.delete_dialog_title), name) : "";
                break;
            case SceneAction:
                deleteTitle = name != null ? String.format(mContext.getResources().getString(R.string.delete_dialog_title), name) : "";
                break;
            case DeviceFromRoom:
                deleteTitle = name != null ? String.format(mContext.getResources().getString(R.string.delete_dialog_title), name) : "";
                break;
            case PlaceGroup:
                deleteTitle = name != null ? String.format(mContext.getResources().getString(R.string.delete_dialog_title), name) : "";
                break;
            case PlaceGroupRoom:
                deleteTitle = mContext.getResources().getString(R.string.delete_dialog_title_room);
                break;
            case Sensors:
                // Ids.size() needs the list constructor; after a single-Id constructor Ids is null
                // here and onCreate throws.
                deleteTitle = String.format(mContext.getResources().getString(R.string.deviceList_deleteDevice_title_sensor), Ids.size());
                break;
            case Sockets:
                deleteTitle = String.format(mContext.getResources().getString(R.string.deviceList_deleteDevice_title_socket), Ids.size());
                break;
            case Lights:
                deleteTitle = String.format(mContext.getResources().getString(R.string.deviceList_deleteDevice_title_light), Ids.size());
                break;
            case Rule:
                deleteTitle = mContext.getResources().getString(R.string.rule_deleteRules_message);
                break;
            case RuleAction:
                deleteTitle = mContext.getResources().getString(R.string.rule_action_delete_message);
                break;
            case RuleUnit:
                deleteTitle = mContext.getResources().getString(R.string.rule_unit_delete_message);
                break;
            case SmartButtonItem:
                // No name is passed for this type, so a single space fills the format's
                // placeholder.
                deleteTitle = String.format(mContext.getResources().getString(R.string.delete_dialog_title), " ");
                break;
        }

        // The title view is checked for null, but the two buttons are used without a check and
        // must exist in the layout.
        if (title != null)
            title.setText(deleteTitle);

        yes.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The no button dismisses without calling onDelete.
        switch (v.getId()) {
            case R.id.custom_delete_dialog_btn_yes:
                // Each branch calls onDelete only after a reply it treats as success; whether the
                // dialog closes on failure differs between branches.
                switch (delete_type) {
                    case Sockets:
                    case Lights:
                    case Sensors:
                        // The logged form still has the spaces that ArrayList.toString puts after
                        // each comma; the request below strips them.
                        Log.v("delete", Ids.toString().replace("[", "").replace("]", ""));
                        // For ids a, b and c, toString gives "[a, b, c]" and the three
                        // replacements give "a,b,c", sent as one string in a single request.
                        RetrofitAPI.deleteMultiDevice(Ids.toString().replace("[", "").replace("]", "").replace(" ", ""), new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String responseString) {
                                try {
                                    JSONObject object = new JSONObject(responseString);
                                    Log.v("delete", object.toString());
                                    // On "200" the listener runs and then the dialog closes; "500"
                                    // and any other code close it with a message and no callback.
                                    switch (object.getString("resCode")) {
                                        case "200":
                                            dialogInterface.onDelete();
                                            dismiss();
                                            break;
                                        case "500":
                                            Toast.makeText(mContext, R.string.delete_server_error, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                        default:
                                            Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not JSON or has no resCode shows the failure
                                    // message but leaves the dialog open, unlike the coded
                                    // failures above.
                                    e.printStackTrace();
                                    Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFail(String error) {
                                // A failed request only shows the message; the dialog stays open.
                                Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case Rule:
                        // Rule, RuleUnit and RuleAction do not read the reply body: any success
                        // callback counts as done, and a failure shows a long message and closes
                        // the dialog.
                        RetrofitAPI.deleteRules(Ids, new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String responseString) {
                                dialogInterface.onDelete();
                                dismiss();
                            }

                            @Override
                            public void onFail(String error) {
                                Toast.makeText(mContext, R.string.rule_deleteRules_fail, Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        });
                        break;
                    case RuleUnit:
                        // The unit id goes first and ruleId second.
                        RetrofitAPI.deleteRuleUnit(Id, ruleId, new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String responseString) {
                                dialogInterface.onDelete();
                                dismiss();
                            }

                            @Override
                            public void onFail(String error) {
                                Toast.makeText(mContext, R.string.rule_unit_delete_fail, Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        });
                        break;
                    case RuleAction:
                        // Argument order is the reverse of deleteRuleUnit: ruleId first, then the
                        // action id.
                        RetrofitAPI.deleteRuleAction(ruleId, Id, new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String responseString) {
                                dialogInterface.onDelete();
                                dismiss();
                            }

                            @Override
                            public void onFail(String error) {
                                Toast.makeText(mContext, R.string.rule_action_delete_fail, Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        });
                        break;
                    case Scenes:
                        Log.v("scenes", "" + scenes.size());
                        // The request takes plain ids, so each Scene is reduced to getId(); an
                        // empty scenes list sends an empty id list.
                        ArrayList<String> id = new ArrayList<>();
                        for (Scene s : scenes) {
                            id.add(s.getId());
                        }

                        RetrofitAPI.deleteScene(id, new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String responseString) {
                                try {
                                    JSONObject object = new JSONObject(responseString);
                                    switch (object.getString("resCode")) {
                                        case "200":
                                            dialogInterface.onDelete();
                                            dismiss();
                                            break;
                                        case "500":
                                            Toast.makeText(mContext, R.string.delete_server_error, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                        default:
                                            Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                    }
                                } catch (Exception e) {
                                    // A parse failure is only logged. A failed request shows a
                                    // message. In both cases the dialog stays open.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String error) {
                                Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case SceneAction:
                        // sceneId comes from setSceneId and is read at tap time, so it must be set
                        // before yes is tapped.
                        RetrofitAPI.deleteSceneAction(sceneId, Id, new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String responseString) {
                                try {
                                    JSONObject object = new JSONObject(responseString);
                                    Log.v("object", object.toString());
                                    switch (object.getString("resCode")) {
                                        case "200":
                                            dialogInterface.onDelete();
                                            dismiss();
                                            break;
                                        case "500":
                                            Toast.makeText(mContext, R.string.delete_server_error, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                        default:
                                            Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String error) {
                                // On a failed request this branch shows the server-error text
                                // rather than the general failure text; DeviceFromRoom does the
                                // same.
                                Toast.makeText(mContext, R.string.delete_server_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case Device:
                        RetrofitAPI.deleteDevice(Id, new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String responseString) {
                                try {
                                    JSONObject object = new JSONObject(responseString);
                                    switch (object.getString("resCode")) {
                                        case "200":
                                            dialogInterface.onDelete();
                                            dismiss();
                                            break;
                                        case "500":
                                            Toast.makeText(mContext, R.string.delete_server_error, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                        default:
                                            Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                    }
                                } catch (JSONException e) {
                                    // As in the multi-device branch, an unreadable reply shows the
                                    // failure message and keeps the dialog open.
                                    e.printStackTrace();
                                    Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                }
                            }

                            // A failed request shows a message and leaves the dialog open. PlaceGroup
                            // and PlaceGroupRoom behave the same way.
                            @Override
                            public void onFail(String error) {
                                Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case DeviceFromRoom:
                        // This type calls updateDeviceRoomId for the device, with an empty string
                        // as the room id, instead of a delete request; the reply is handled as in
                        // the Device branch.
                        RetrofitAPI.updateDeviceRoomId(Id, "", new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String responseString) {
                                try {
                                    JSONObject object = new JSONObject(responseString);
                                    switch (object.getString("resCode")) {
                                        case "200":
                                            dialogInterface.onDelete();
                                            dismiss();
                                            break;
                                        case "500":
                                            Toast.makeText(mContext, R.string.delete_server_error, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                        default:
                                            Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String error) {
                                Toast.makeText(mContext, R.string.delete_server_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case PlaceGroup:
                        RetrofitAPI.deletePlaceGroup(Id, new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String responseString) {
                                try {
                                    JSONObject object = new JSONObject(responseString);
                                    switch (object.getString("resCode")) {
                                        case "200":
                                            dialogInterface.onDelete();
                                            dismiss();
                                            break;
                                        case "500":
                                            Toast.makeText(mContext, R.string.delete_server_error, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                        default:
                                            Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String error) {
                                Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case PlaceGroupRoom:
                        // roomIds comes from setRoomIds and is sent together with Id.
                        RetrofitAPI.deletePlaceGroupRoom(Id, roomIds, new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String responseString) {
                                try {
                                    JSONObject object = new JSONObject(responseString);
                                    switch (object.getString("resCode")) {
                                        case "200":
                                            dialogInterface.onDelete();
                                            dismiss();
                                            break;
                                        case "500":
                                            Toast.makeText(mContext, R.string.delete_server_error, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                        default:
                                            Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String error) {
                                Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case SmartButtonItem:
                        // index decides which of the two scene arguments gets the string "NULL"
                        // and which gets null: with 2 the third argument is "NULL", with 1 the
                        // second. Neither branch reads the reply body.
                        switch (index) {
                            case 2: {
                                RetrofitAPI.addSceneToDevice(Id,null,"NULL",new RetrofitAPI.RetrofitCallback<String>() {
                                    @Override
                                    public void onSuccess(String responseString) {
                                        dialogInterface.onDelete();
                                        dismiss();
                                    }

                                    @Override
                                    public void onFail(String error) {
                                        Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_LONG).show();
                                        dismiss();
                                    }
                                });
                            }
                            break;
                            case 1: {
                                RetrofitAPI.addSceneToDevice(Id,"NULL",null,new RetrofitAPI.RetrofitCallback<String>() {
                                    @Override
                                    public void onSuccess(String responseString) {
                                        dialogInterface.onDelete();
                                        dismiss();
                                    }

                                    @Override
                                    public void onFail(String error) {
                                        Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_LONG).show();
                                        dismiss();
                                    }
                                });
                            }
                            break;
                            // Any other index sends nothing and leaves the dialog open without
                            // calling onDelete.
                            default:
                                break;
                        }
                        //end smart button
                        break;
                    default:
                        break;
                }
                break;
            case R.id.custom_delete_dialog_btn_no:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Used only by the PlaceGroupRoom request, read when yes is tapped.
     */
    public void setRoomIds(ArrayList<String> roomIds) {
        this.roomIds = roomIds;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * Only 1 and 2 lead to a request for SmartButtonItem.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Sensors, Lights, Sockets and Rule go with the list constructor, Scenes with the scene
     * constructor, and the rest with a single-Id constructor, using the name-taking form where the
     * title shows a name.
     */
    public enum DELETE_TYPE {
        Device,
        Sensors,
        Lights,
        Sockets,
        PlaceGroupRoom,
        PlaceGroup,
        DeviceFromRoom,
        SceneAction,
        Scenes,
        Rule,
        RuleAction,
        RuleUnit,
        SmartButtonItem
    }

    // Delete Interface
    public interface DialogInterface {
        /**
         * Called just before dismiss, and only after a reply the branch treats as success; a "500"
         * or other code, a parse error or a failed request never calls it.
         */
        void onDelete();
    }
}
