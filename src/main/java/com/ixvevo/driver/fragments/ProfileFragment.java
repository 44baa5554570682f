/*
 * Shows the driver's stored profile (name, email, phone, picture and vehicle number) from
 * StoreData preferences and lets the user edit the name or phone and send an update. The edit
 * icons unlock one field at a time. The update button runs updateDetails, which validates the
 * input, handles the +91 prefix, sets phone_status and posts to Links.UPDATE_PROFILE with request
 * code 1. The reply arrives in getResponse: a "message" opens OtpActivity with the entered
 * details, and a "response" refreshes the views and preferences. A picked image arrives through
 * OnUploadSuccess and goes out with the next update.
 */
package com.ixvevo.driver.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvevo.driver.R;
import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.activity.OtpActivity;
import com.ixvevo.driver.bean.IPaceModel;
import com.ixvevo.driver.controller.WebServiceController;
import com.ixvevo.driver.custom.CircleImageView;
import com.ixvevo.driver.custom.CustomEditText;
import com.ixvevo.driver.custom.CustomTextView;
import com.ixvevo.driver.helper.LoadImage;
import com.ixvevo.driver.helper.SpInstance;
import com.ixvevo.driver.helper.UploadImageHelper;
import com.ixvevo.driver.interfaces.IJsonParser;
import com.ixvevo.driver.interfaces.SocketDataParser;
import com.ixvevo.driver.interfaces.WebInterface;
import com.ixvevo.driver.utils.CommonUtils;
import com.ixvevo.driver.utils.StoreData;
import com.ixvevo.driver.utils.Links;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements UploadImageHelper.onImgaeUploadListener, SocketDataParser,
        View.OnClickListener, WebInterface, IJsonParser {

    private static String TAG = "HELLO";
    View view;
    UploadImageHelper uploadImageHelper;
    private CircleImageView profilePicIv;
    private CustomTextView userNameTv, update_btn, changePwdBtn,
            mTxtVechileName, mTxtVechileCategory;
    private ImageView userNameEdit, phoneEdit, prfImgEdit;
    private CustomEditText userName, userEmail, phoneNumber;
    /**
     * Set in findViews and read again by updateDetails to compare against the stored phone number
     * and customer id.
     */
    StoreData sp;
    /**
     * Null until OnUploadSuccess runs; while null, the update sends an empty "image" parameter.
     */
    File imageFile = null;
    /**
     * Filled by updateDetails and read later by getResponse for the OTP extras, so they hold the
     * values of the last update attempt.
     */
    String email = "", mobNo = "", fullName = "";
    /**
     * "1" when the phone being sent differs from the stored one, otherwise "0".
     */
    String phone_status = "0";

    /**
     * Sets the HomeActivity title, so the host must be a HomeActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((HomeActivity) getActivity()).setTitle("profile", 0);
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        findViews(view);

        return view;
    }

    /**
     * Socket data is ignored by this screen.
     */
    @Override
    public void parseResponse(String strResponse) {

    }

    /*All Initialization*/
    private void findViews(View view) {
        profilePicIv = (CircleImageView) view.findViewById(R.id.profilePicIv);
        userNameTv = (CustomTextView) view.findViewById(R.id.userNameTv);
        userNameEdit = (ImageView) view.findViewById(R.id.user_name_edit);
        userName = (CustomEditText) view.findViewById(R.id.user_name);
        userEmail = (CustomEditText) view.findViewById(R.id.user_email);
        phoneEdit = (ImageView) view.findViewById(R.id.phone_edit);
        phoneNumber = (CustomEditText) view.findViewById(R.id.phone_number);
        mTxtVechileName = (CustomTextView) view.findViewById(R.id.txt_vechicle_name);
        mTxtVechileCategory = (CustomTextView) view.findViewById(R.id.txt_vechicle_category);
        update_btn = (CustomTextView) view.findViewById(R.id.updateProfBtn);
        changePwdBtn = (CustomTextView) view.findViewById(R.id.changePwdBtn);

        // The preference store must be fetched before any stored value is read below.
        sp = SpInstance.getInstance(getActivity());

        if (mTxtVechileName != null)
            mTxtVechileName.setText(sp.getPrefData("key_vechicle_no"));

        // to set profile pic
        if (sp.getPrefData("profileImg").equals("")) {
            // When no image is stored, the dummy drawable is shown first, and the loader below is
            // still called with the empty path and its own fallback.
            profilePicIv.setImageDrawable(getResources().getDrawable(R.drawable.dummy_user));
        }
        LoadImage.imageLoaderCached(profilePicIv, sp.getPrefData("profileImg"), R.drawable.user_img_dummy);
        // to set user name
        userNameTv.setText(sp.getPrefData("name"));
        userName.setText(sp.getPrefData("name"));
        // to set user email
        userEmail.setText(sp.getPrefData("email"));
        // to set user phone no.
        phoneNumber.setText(sp.getPrefData("mobNo"));

        // Name and phone start locked; only the edit icons in onClick unlock them.
        userName.setEnabled(false);
        userName.setFocusable(false);
        phoneNumber.setFocusable(false);
        phoneNumber.setEnabled(false);


        userNameEdit.setOnClickListener(this);
        phoneEdit.setOnClickListener(this);
        update_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference. Unlocking one field relocks the other, so at most one
        // of the two can be edited at a time.
        if (v == userNameEdit) {
            phoneNumber.setFocusable(false);
            phoneNumber.setEnabled(false);
            userName.setError(null);
            userName.setEnabled(true);
            userName.setFocusable(true);
            userName.setFocusableInTouchMode(true);
            userName.requestFocus();
            Log.e("editingMode", "editing user name");
        } else if (v == phoneEdit) {
            userName.setEnabled(false);
            userName.setFocusable(false);
            phoneNumber.setError(null);
            phoneNumber.setEnabled(true);
            phoneNumber.setFocusable(true);
            phoneNumber.setFocusableInTouchMode(true);
            phoneNumber.requestFocus();
            Log.e("editingMode", "editing mob no");
        } else if (v == update_btn) {
            updateDetails();
        }
    }

    // validates the entered details and sends the profile update request
    private void updateDetails() {
        fullName = userName.getText().toString().trim();
        mobNo = phoneNumber.getText().toString().trim();
        Log.e(TAG, "updateDetails: set ph no." + mobNo);
        email = userEmail.getText().toString().trim();

        // Checks run in order: name empty, phone empty, then phone format. Each failure only sets
        // an error on its field and sends no request.
        if (fullName.equals("")) {
            userName.setError("Enter Your Name");
        } else if (mobNo.isEmpty()) {
            phoneNumber.setError("Enter Your Phone Number");
        } else {
            if (!mobNo.isEmpty()) {
                // The prefix is removed before format validation, so "+91" followed by ten digits
                // is checked as the ten digits alone.
                if (mobNo.startsWith("+91")) {
                    mobNo = mobNo.substring(3);
                }
            }
            Log.e(TAG, "updateDetails: " + mobNo);
            if (!CommonUtils.isValidPhone(mobNo)) {
                phoneNumber.setError("Invalid Mobile Number");
            } else {

                // keep the country code if the stored number has one
                if (sp.getPrefData("mobNo").contains("+91")) {
                    mobNo = "+91" + mobNo;
                    phoneNumber.setText(mobNo);
                }
                // With a stored "+91X" and an entered "X", the prefix is added back above, the two
                // match, and phone_status stays "0".
                if (!(sp.getPrefData("mobNo").equals(mobNo))) {
                    phone_status = "1";
                } else {
                    phone_status = "0";
                }
                // Request code 1 is the one getResponse handles.
                WebServiceController controller = new WebServiceController(getActivity(), this);
                RequestParams Params = new RequestParams();
                Params.put("id", sp.getPrefData("customer_id"));
                Params.put("email", email);
                Params.put("phone", mobNo);
                Params.put("name", fullName);
                Params.put("phone_status", phone_status);

                // If the file cannot be opened, the exception is only printed and the request is
                // still sent without an image parameter.
                if (imageFile != null) {
                    try {
                        Params.put("image", imageFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Params.put("image", "");
                }
                controller.sendRequest(Links.UPDATE_PROFILE, Params, 1);
            }
        }
    }


    /**
     * Image picker results are forwarded to the helper, which reports back through
     * OnUploadSuccess.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uploadImageHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The chosen picture is shown at once, first as a decoded bitmap and then through the loader
     * with a file URI. It is only kept in imageFile and is not sent until the update button is
     * pressed.
     */
    @Override
    public void OnUploadSuccess(String imgPath, File resultFile,
                                Bitmap resultBitmap) {
        Log.e("ImagePath", resultFile.getAbsolutePath());
        profilePicIv.setImageBitmap(BitmapFactory.decodeFile(resultFile.getAbsolutePath()));
        LoadImage.imageLoader(profilePicIv, "file://" + resultFile.getAbsolutePath(), R.drawable.user_img_dummy);
        imageFile = resultFile;
    }

    @Override
    public void getParsedResponse(IPaceModel iPaceModel, int type) {

    }

    /**
     * Only request code 1 is handled. A status other than "true" or "false" does nothing. Missing
     * keys raise JSONException to the caller.
     */
    @Override
    public void getResponse(String response, int reqCode)
            throws JSONException {

        if (reqCode == 1) {
            JSONObject jobj = new JSONObject(response);
            if (jobj.getString("status").equals("true")) {
                // a "message" means the phone number changed and needs OTP verification
                if (jobj.has("message")) {
                    Intent otpIntent = new Intent(getActivity(), OtpActivity.class);
                    otpIntent.putExtra("TYPE", "PROFILE");
                    otpIntent.putExtra("MOBNO", mobNo);
                    otpIntent.putExtra("EMAIL", email);
                    otpIntent.putExtra("NAME", fullName);
                    otpIntent.putExtra("OTP", true); // sent to the phone, not in the answer
                    if (imageFile != null) {
                        // The image travels as a path string, or an empty string when none was
                        // picked.
                        otpIntent.putExtra("IMGFILE", imageFile.toString());
                    } else {
                        otpIntent.putExtra("IMGFILE", "");
                    }
                    startActivity(otpIntent);
                } else if (jobj.has("response")) {
                    // The server's values overwrite both the views and the preferences, so the
                    // next updateDetails compares the phone against what the server returned.
                    JSONObject driverInfo = jobj.getJSONObject("response");
                    String driver_name = driverInfo.getString("driver_name");
                    String driver_email = driverInfo.getString("driver_email");
                    String driver_mobile = driverInfo.getString("driver_mobile");
                    String driver_profile_image = driverInfo.getString("driver_profile_image");
                    userNameTv.setText(driver_name);
                    userName.setText(driver_name);
                    userEmail.setText(driver_email);
                    phoneNumber.setText(driver_mobile);
                    LoadImage.imageLoader(profilePicIv, driver_profile_image, R.drawable.user_img_dummy);
                    StoreData sp = SpInstance.getInstance(getActivity());
                    sp.setPrefData("mobNo", driver_mobile);
                    sp.setPrefData("email", driver_email);
                    sp.setPrefData("name", driver_name);
                    sp.setPrefData("profileImg", driver_profile_image);
                    CommonUtils.displayToastMsg(getActivity(), "Profile Updated Successfully");
                }
            } else if (jobj.getString("status").equals("false")) {

                // On failure, the server's message is shown in an alert titled "Error".
                CommonUtils.showAlertDialog(getActivity(), jobj.getString("message"), "Error");
            }
        }
    }

    /**
     * The HTTP status code is passed on for CommonUtils to display.
     */
    @Override
    public void failureResponse(int statusCode) throws JSONException {
        CommonUtils.serverErrorDisplay(statusCode, getActivity());
    }

    /**
     * Reacts only when attached to the phone_number view. It copies the current text into mobNo
     * and runs mobileValidation on every change.
     */
    class RegistrationTextWatcher implements TextWatcher {
        private View mView;

        public RegistrationTextWatcher(View v) {
            mView = v;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mView != null && mView.getId() == R.id.phone_number) {
                mobNo = phoneNumber.getText().toString();
                CommonUtils.mobileValidation(mobNo, phoneNumber, getActivity());

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

    }


}
