/*
 * Runs one of six camera actions from a single confirm dialog: renaming a device, changing its
 * remark, sharing it with or removing a sub-account, formatting its SD card, or deleting it. The
 * DialogMode given to the constructor drives both onCreate, which sets the title and shows or
 * hides the text field and hint, and onClick. On the yes button, onClick opens a progress dialog
 * and starts a RetrofitAPI server call, an ITHKDeviceManager camera call, or both in sequence.
 * Callbacks report to the caller's DialogInterface and close the dialog. deleteSubAccount needs
 * setDeleteUserId and deleteCamera needs setDeviceId before yes is pressed.
 */
package hk.com.quavonex.netzhome.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinor.camera.control.ITHKDeviceManager;
import com.solrinor.camera.control.ITHKStatusListener;
import com.solrinor.camera.control.ITHKUserAccountManager;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;

public class ChangeCameraDetailsDialog extends Dialog implements View.OnClickListener {
	public TextView ok, title;

	public TextView cancel;
	public EditText rename_editText;
	public Context mContext;
	/**
	 * Created anew on each yes click and replaced again in some modes; the deleteSubAccount branch
	 * reuses the instance made at the start of the click.
	 */
	ITHKDeviceManager ithkDeviceManager;
	public DialogInterface dialogInterface;
	public DialogMode dialogMode;
	public String deviceName, sid;
	public Dialog d;
	public TextView text;
	/**
	 * Held so the overridden dismiss can close it; each showProgressDialog call replaces it with a
	 * new instance.
	 */
	MyProgressDialog progressDialog;
	/**
	 * Target user for deleteSubAccount, set through setDeleteUserId; it goes to both the server
	 * delete and the camera delete.
	 */
	String deleteUserId;
	ITHKUserAccountManager ithkUserAccountManager;
	String deviceId;


	/**
	 * The dialog is shown first and configured afterwards; it can be closed with back but not by
	 * touching outside.
	 */
	private void showProgressDialog() {
		progressDialog = new MyProgressDialog(mContext);
		progressDialog.show();
		progressDialog.setProgressBarGone(0);
		progressDialog.changeDialogTitle("");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
	}

	public void setDeleteUserId(String deleteUserId) {
		this.deleteUserId = deleteUserId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public ChangeCameraDetailsDialog(Context context, String sid, DialogMode dialogMode, DialogInterface dialogInterface) {
		super(context);
		this.mContext = context;
		this.dialogInterface = dialogInterface;
		this.dialogMode = dialogMode;
		this.sid = sid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.custom_rename_dialog);

		ok = (TextView) findViewById(R.id.custom_rename_dialog_btn_yes);

		cancel = (TextView) findViewById(R.id.custom_rename_dialog_btn_no);

		rename_editText = (EditText) findViewById(R.id.custom_rename_dialog_editText);

		title = (TextView) findViewById(R.id.txt_dia);

		text = (TextView) findViewById(R.id.custom_rename_dialog_txt);

		// Only changeDeviceName, changeDeviceRemarks and addDeviceSubAccount keep the text field;
		// the other three modes hide it and act on confirmation alone, and formatSDCard and
		// deleteCamera also show the hint text.
		switch (dialogMode) {
			case changeDeviceName:
				title.setText(R.string.rename_device);
				break;

			case changeDeviceRemarks:
				title.setText(R.string.camera_details_change_remark);
				break;
			case addDeviceSubAccount:
				title.setText(R.string.camera_sub_account_add_account_title);
				break;
			case deleteSubAccount:
				title.setText(R.string.camera_sub_account_delete_account_title);
				rename_editText.setVisibility(View.GONE);
				break;
			case formatSDCard:
				text.setVisibility(View.VISIBLE);
				ok.setText(R.string.format);
				title.setText(R.string.format_sd_card);
				text.setText(R.string.format_sd_card_hint);
				rename_editText.setVisibility(View.GONE);
				break;
			case deleteCamera:
				text.setVisibility(View.VISIBLE);
				title.setText(String.format(mContext.getResources().getString(R.string.delete_dialog_title), deviceName));
				rename_editText.setVisibility(View.GONE);
				break;
			default:
				title.setText(R.string.rename_device);
				break;
		}

		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// deviceName is a public field with no setter and is read in onCreate, which runs on the
		// first show, so a caller must assign it before then for the delete title and the
		// prefilled field to carry it.
		rename_editText.setText(deviceName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.custom_rename_dialog_btn_yes:
				// The progress dialog appears before the input is checked, so each early return
				// below has to close it again.
				showProgressDialog();
				ithkDeviceManager = new ITHKDeviceManager(mContext);

				// Trimmed once and captured by the callbacks; it is what onFinish reports in every
				// mode except deleteCamera.
				final String inputText = rename_editText.getText().toString().trim();

				switch (dialogMode) {
					case changeDeviceName:

						// Rejects empty names and names over 20 characters after trimming; for
						// example "  Front door  " becomes 10 characters and passes, while a
						// 21-character name sets the field error and keeps the dialog open.
						if (inputText.isEmpty() || inputText.length() > 20) {
							rename_editText.setError(mContext.getResources().getText(R.string.device_name_invalid));
							progressDialog.dismiss();
							return;
						}

						Log.v("USERID", SPUtils.getString(mContext, "USERID"));
						Log.v("DeviceId", DeviceManager.getSharedManager().getDeviceIdByCameraSid(sid));

						// The camera sid is mapped to the server device id through DeviceManager;
						// onFinish fires and the dialog closes only when the response resCode is
						// "200".
						RetrofitAPI.updateDeviceTitle(DeviceManager.getSharedManager().getDeviceIdByCameraSid(sid),
								inputText, new RetrofitAPI.RetrofitCallback<String>() {
									@Override
									public void onSuccess(String response) {
										try {
											JSONObject jsonObject = new JSONObject(response);
											Log.v("changeName", jsonObject.toString());
											switch (jsonObject.getString("resCode")) {
												case "200":
													dialogInterface.onFinish(inputText);
													dismiss();
													break;
											}

										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFail(String error) {
										dismiss();
										// Maps the error string to a message: "403" to
										// camera_device_not_found, "422" to
										// camera_sub_account_timeout, "500" to
										// camera_server_error, and anything else to setFail.
										Toast.makeText(mContext, error.equals("403") ? R.string.camera_device_not_found : error.equals("422") ? R.string.camera_sub_account_timeout
												: error.equals("500") ? R.string.camera_server_error : R.string.setFail, Toast.LENGTH_LONG).show();
									}
								});
						break;

					case changeDeviceRemarks:
						ithkDeviceManager = new ITHKDeviceManager(mContext);
						// Remark changes go only through the camera SDK; status 0 reports the new
						// text, any other status shows a failure toast, and both paths close the
						// dialog.
						ithkDeviceManager.changeDeviceRemarkForSid(sid, inputText);
						ithkDeviceManager.setChangeDevRemarkListener(new ITHKStatusListener() {
							@Override
							public void ithkStatus(int i) {

								if (i != 0) {
									Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_SHORT).show();
									dismiss();
								} else {
									dialogInterface.onFinish(inputText);
									dismiss();
								}
							}
						});
						break;
					case addDeviceSubAccount:
						// An empty address closes only the progress dialog, leaving this dialog
						// open for another try.
						if (inputText.isEmpty()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
							return;
						}
						// Without a user-device id for this sid, the device list is refreshed and
						// the dialog closes without sending a request.
						if(DeviceManager.getSharedManager().getUserDeviceIdByCameraSid(sid) == null){
							DeviceManager.getSharedManager().updateDeviceList();
							dismiss();
							return;
						}
						// Sharing runs in two stages: the server share with the lowercased input,
						// then, on resCode "200", addSubAccountForSid on the camera. Statuses 0,
						// 6, 8, 9 and -1 all report onFinish, and any other status only closes the
						// dialog.
						RetrofitAPI.shareCameraWithTarget(inputText.toLowerCase(), DeviceManager.getSharedManager().
								getUserDeviceIdByCameraSid(sid), new RetrofitAPI.RetrofitCallback<String>() {
							@Override
							public void onSuccess(String response) {
								try {
									JSONObject jsonObject = new JSONObject(response);
									Log.v("shareSubAccount", jsonObject.toString());
									switch (jsonObject.getString("resCode")){
										case "200":
											ithkDeviceManager = new ITHKDeviceManager(mContext);
											ithkDeviceManager.addSubAccountForSid(inputText.toLowerCase(), sid);
											ithkDeviceManager.setAddSubAccountListListener(new ITHKStatusListener() {
												@Override
												public void ithkStatus(int i) {
													switch (i) {
														case 0: // success
															dialogInterface.onFinish(inputText);
															dismiss();
															break;
														case 6: // not found
															dialogInterface.onFinish(inputText);
															Toast.makeText(mContext, R.string.camera_sub_account_user_not_found, Toast.LENGTH_SHORT).show();
															dismiss();
															break;
														case 8:
															dialogInterface.onFinish(inputText);
															dismiss();
															break;
														case 9: // duplicate
															dialogInterface.onFinish(inputText);
															Toast.makeText(mContext, R.string.camera_sub_account_user_duplicate, Toast.LENGTH_SHORT).show();
															dismiss();
															break;
														case -1: // timeout
															dialogInterface.onFinish(inputText);
															Toast.makeText(mContext, R.string.camera_timeout, Toast.LENGTH_SHORT).show();
															dismiss();
															break;
														default:
															dismiss();
															break;
													}
												}
											});
											break;
										case "500":
											dialogInterface.onFinish(inputText);
											Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_SHORT).show();
											dismiss();
											break;
									}
								}catch (Exception e){
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(String error) {
								// A failed share still calls onFinish; "403" is shown as
								// change_password_user_not_found and anything else as
								// camera_server_error.
								dialogInterface.onFinish(inputText);
								Toast.makeText(mContext, error.equals("403") ? R.string.change_password_user_not_found : R.string.camera_server_error, Toast.LENGTH_SHORT).show();
								dismiss();
							}
						});

						break;
					case deleteSubAccount:
						if(DeviceManager.getSharedManager().getUserDeviceIdByCameraSid(sid) == null){
							Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_LONG).show();
							DeviceManager.getSharedManager().updateDeviceList();
							dismiss();
							return;
						}
						// Deletion follows the same two stages: the server delete first, then
						// deleteSubAccountForSid on the camera only after resCode "200"; only
						// camera status 0 calls onFinish.
						RetrofitAPI.deleteCameraWithTarget(deleteUserId,
								DeviceManager.getSharedManager().getUserDeviceIdByCameraSid(sid), new RetrofitAPI.RetrofitCallback<String>() {
									@Override
									public void onSuccess(String response) {
										try {
											JSONObject jsonObject = new JSONObject(response);
											Log.v("deleteSubAccount", jsonObject.toString());
											switch (jsonObject.getString("resCode")){
												case "200":
													ithkDeviceManager.deleteSubAccountForSid(deleteUserId, sid);
													ithkDeviceManager.setdeleteSubAccountListListener(new ITHKStatusListener() {
														@Override
														public void ithkStatus(int i) {
															// Statuses 1 and 2 close the dialog without a
															// message; a status outside 0, 1, 2 and -1 matches
															// no case, so the dialog is left as it is.
															switch (i) {
																case 0: // success
																	dialogInterface.onFinish(inputText);
																	dismiss();
																	break;
																case 1:
																	dismiss();
																	break;
																case 2:
																	dismiss();
																	break;
																case -1: // timeout
																	Toast.makeText(mContext, R.string.camera_timeout, Toast.LENGTH_SHORT).show();
																	dismiss();
																	break;

															}
														}
													});
													break;
												case "403":
													Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_SHORT).show();
													dismiss();
													break;
												case "500":
													Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_SHORT).show();
													dismiss();
													break;
											}
										}catch (Exception e){
											e.printStackTrace();
										}
									}

									@Override
									public void onFail(String error) {
										Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_SHORT).show();
										dismiss();
									}
								});
						break;
					case formatSDCard:
						ithkDeviceManager = new ITHKDeviceManager(mContext);
						// The format listener is registered before setSdCardFormat is called, so
						// the callback is in place when the request starts; status 0 counts as
						// success and every other status as failure.
						ithkDeviceManager.setSetSdCardFormatListener(new ITHKStatusListener() {
							@Override
							public void ithkStatus(int i) {
								switch (i) {
									case 0:
										dialogInterface.onFinish(inputText);
										Toast.makeText(mContext, R.string.format_sd_card_success, Toast.LENGTH_SHORT).show();
										dismiss();
										break;
									default:
										dismiss();
										Toast.makeText(mContext, R.string.format_sd_card_fail, Toast.LENGTH_SHORT).show();
										break;
								}
							}
						});
						ithkDeviceManager.setSdCardFormat(sid);
						break;
					case deleteCamera:
						ithkDeviceManager = new ITHKDeviceManager(mContext);

						// This listener closes only the progress dialog, not this dialog. Status 0
						// reports deviceId, 5 and -1 show their toasts, and 1, 2 or any other
						// status end without a message.
						ithkDeviceManager.setDeleteDeviceListener(new ITHKStatusListener() {
							@Override
							public void ithkStatus(int status) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								if (status == 0) {
									dialogInterface.onFinish(deviceId);
								} else if (status != 2 && status != 1) {
									if (status == 5) { // not found
										Toast.makeText(mContext, R.string.camera_device_not_found, Toast.LENGTH_SHORT).show();
									} else if (status == -1) {
										Toast.makeText(mContext, R.string.camera_timeout, Toast.LENGTH_SHORT).show();
									}
								}
							}
						});

						// The camera is removed from the device only after the server has deleted it
						RetrofitAPI.deleteCameraWithTarget(null, deviceId, new RetrofitAPI.RetrofitCallback<String>() {
							@Override
							public void onSuccess(String response) {
								try {
									JSONObject jsonObject = new JSONObject(response);
									switch (jsonObject.getString("resCode")){
										case "200":
											// deleteDeviceForSid runs only on resCode "200"; other
											// codes and onFail leave both dialogs showing.
											ithkDeviceManager.deleteDeviceForSid(sid);
											break;
									}
								}catch (Exception e){
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(String error) {

							}
						});

						break;
					default:
						break;
				}
				break;
			case R.id.custom_rename_dialog_btn_no:
				dismiss();
				break;
			default:
				dismiss();
				break;
		}
	}

	/**
	 * Chosen once at construction; onCreate and onClick both switch on it, so a new mode needs a
	 * case in each.
	 */
	public enum DialogMode {
		changeDeviceName,
		changeDeviceRemarks,
		addDeviceSubAccount,
		deleteSubAccount,
		formatSDCard,
		deleteCamera
	}

	@Override
	public void dismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
		super.dismiss();
	}

	/**
	 * Receives the trimmed input text, or the device id for deleteCamera, when an action reports
	 * completion.
	 */
	public interface DialogInterface {
		public void onFinish(String value);
	}
}
