/*
 * Shows one teacher's profile, fetched from the server, and lets the user place a phone call to
 * any number the profile carries. onCreateView loads fonts, the signed-in user from the local
 * SQLite store, the fragment arguments and the stored auth key, then calls initialise to bind and
 * style every view, and then connetserver to post the profile request. The reply goes to
 * parse_data, which fills the views and records which phone numbers exist in the flag and number
 * fields. A tap on a phone view goes through onClick and checkSinglePermission, and may go on
 * through onRequestPermissionsResult, to reach makeCall, with clicked_view carrying the tapped
 * view across the permission prompt.
 */
package fragments;

import Database.SQLiteHandler;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenrozo.netschool.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import support.FontTypeface;

public class TeacherProfileFragment extends Fragment implements View.OnClickListener {
    /**
     * Value views for personal and job details, bound in initialise and filled by parse_data; a
     * view keeps its layout text when its JSON value is empty.
     */
    private TextView name, teacherno, gender, qualification,dob,joining_date,departmentTextView,positionTextView,category,gradeTextView,jobTitleTextView,
            totalExperianceTextView,experianceDetailTextView,childrenCountTextView,spouseNameTextView,bloodGroupTextView,mothername,fathername,marital_status,nationality;
    /**
     * Address and contact value views; the four phone views also take this fragment as their click
     * listener.
     */
    private TextView home_address_1,home_address_2,homeCity,homeState,homeCountry,homePincode,office_address_1,office_address_2,
            officeCity,officeState,officeCountry,officePincode,office_phone_1,office_phone_2,mobilePhone,homePhone,faxTextView;



    /**
     * Fonts read once from FontTypeface in onCreateView, before initialise applies them, so their
     * order there matters.
     */
    private Typeface headerTypeface,subheaderTypeface,descriptionTypeface,tagTypeface;
    private FontTypeface typeface;
    /**
     * Created in initialise and shown by connetserver; onDestroyView dismisses it, so it must
     * exist before the view is torn down.
     */
    ProgressDialog dialog;
    /**
     * uid and user_type come from the local user record, while teacher_id, module and type come
     * from the fragment arguments and stay null when no arguments were passed; auth_key defaults
     * to an empty string.
     */
    private String uid, user_type, teacher_id, module, auth_key,type;
    private SharedPreferences prefs;
    /**
     * The view last tapped, kept so that the permission result, which arrives later without it,
     * can still tell which number to dial.
     */
    private View clicked_view;

    /**
     * flag1 to flag4 match office phone 1, office phone 2, mobile and home phone; parse_data sets
     * each one to true only when that number is non-empty, and nothing here sets it back to false.
     */
    boolean flag1=false,flag2=false,flag3=false,flag4=false;
    /**
     * The raw numbers that makeCall dials, each filled at the same time as its flag; they stay
     * empty until then.
     */
    private String office_phone1="",office_phone2="",mobile_phone="",home_phone="";


    /**
     * Request code that ties the CALL_PHONE prompts started here to the case in
     * onRequestPermissionsResult.
     */
    private static final int SINGLE_REQUEST = 125;

    public TeacherProfileFragment() {

    }

    /**
     * The order of steps matters: fonts before initialise, which applies them, and initialise
     * before connetserver, which needs the dialog it creates; the user, the arguments and the auth
     * key are stored in fields because the request reads them when Volley builds it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_teacher_profile, container, false);


        typeface=new FontTypeface(getActivity());
        headerTypeface=typeface.getHeaderTypeface();
        subheaderTypeface=typeface.getSubheaderTypeface();
        descriptionTypeface=typeface.getDescriptionTypeface();
        tagTypeface=typeface.getTagTypeface();

        // getUserDetails returns a map; only the "uid" and "user_type" entries are used, and the
        // handler is closed right after reading them.
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();


        if (getArguments() != null) {
            teacher_id = getArguments().getString("teacher_id");
            module = getArguments().getString("module");
            type=getArguments().getString("type");
        }
        // A missing AUTH_KEY gives an empty string, which is still sent as the header value.
        SharedPreferences prefss = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = prefss.getString("AUTH_KEY", "");

        initialise(rootview);

        connetserver();

        return rootview;
    }

    @Override
    public void onDestroyView() {
        // A request still running when the user leaves must not leave its dialog on screen.
        dialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Binds every value view and sets its description font; the headings and labels are only
     * styled, through locals, because nothing changes their text later.
     */
    private void initialise(View view) {
        // Built here and not at request time so that onDestroyView and both response callbacks
        // always have a dialog to dismiss.
        dialog=new ProgressDialog(getActivity());

        teacherno=view.findViewById(R.id.teacherno);
        teacherno.setTypeface(descriptionTypeface);
        joining_date=view.findViewById(R.id.joiningdate);
        joining_date.setTypeface(descriptionTypeface);
        gender=view.findViewById(R.id.gender);
        gender.setTypeface(descriptionTypeface);
        dob=view.findViewById(R.id.dob);
        dob.setTypeface(descriptionTypeface);
        departmentTextView=view.findViewById(R.id.departmentTextView);
        departmentTextView.setTypeface(descriptionTypeface);
        positionTextView=view.findViewById(R.id.positionTextView);
        positionTextView.setTypeface(descriptionTypeface);
        category=view.findViewById(R.id.category);
        category.setTypeface(descriptionTypeface);
        gradeTextView=view.findViewById(R.id.gradeTextView);
        gradeTextView.setTypeface(descriptionTypeface);
        jobTitleTextView=view.findViewById(R.id.jobTitleTextView);
        jobTitleTextView.setTypeface(descriptionTypeface);
        qualification=view.findViewById(R.id.qualification);
        qualification.setTypeface(descriptionTypeface);
        totalExperianceTextView=view.findViewById(R.id.totalExperianceTextView);
        totalExperianceTextView.setTypeface(descriptionTypeface);
        experianceDetailTextView=view.findViewById(R.id.experianceDetailTextView);
        experianceDetailTextView.setTypeface(descriptionTypeface);
        childrenCountTextView=view.findViewById(R.id.childrenCountTextView);
        childrenCountTextView.setTypeface(descriptionTypeface);
        spouseNameTextView=view.findViewById(R.id.spouseNameTextView);
        spouseNameTextView.setTypeface(descriptionTypeface);
        bloodGroupTextView=view.findViewById(R.id.bloodGroupTextView);
        bloodGroupTextView.setTypeface(descriptionTypeface);
        mothername=view.findViewById(R.id.mother_name);
        mothername.setTypeface(descriptionTypeface);
        fathername=view.findViewById(R.id.father_name);
        fathername.setTypeface(descriptionTypeface);
        marital_status=view.findViewById(R.id.marital_status);
        marital_status.setTypeface(descriptionTypeface);
        nationality=view.findViewById(R.id.nationality);
        nationality.setTypeface(descriptionTypeface);
        home_address_1=view.findViewById(R.id.home_address_1);
        home_address_1.setTypeface(descriptionTypeface);
        home_address_2=view.findViewById(R.id.home_address_2);
        home_address_2.setTypeface(descriptionTypeface);
        homeCity=view.findViewById(R.id.homeCity);
        homeCity.setTypeface(descriptionTypeface);
        homeState=view.findViewById(R.id.homeState);
        homeState.setTypeface(descriptionTypeface);
        homeCountry=view.findViewById(R.id.homeCountry);
        homeCountry.setTypeface(descriptionTypeface);
        homePincode=view.findViewById(R.id.homePincode);
        homePincode.setTypeface(descriptionTypeface);
        office_address_1=view.findViewById(R.id.office_address_1);
        office_address_1.setTypeface(descriptionTypeface);
        office_address_2=view.findViewById(R.id.office_address_2);
        office_address_2.setTypeface(descriptionTypeface);
        officeCity=view.findViewById(R.id.officeCity);
        officeCity.setTypeface(descriptionTypeface);
        officeState=view.findViewById(R.id.officeState);
        officeState.setTypeface(descriptionTypeface);
        officeCountry=view.findViewById(R.id.officeCountry);
        officeCountry.setTypeface(descriptionTypeface);
        officePincode=view.findViewById(R.id.officePincode);
        officePincode.setTypeface(descriptionTypeface);
        office_phone_1=view.findViewById(R.id.office_phone_1);
        office_phone_1.setTypeface(descriptionTypeface);
        office_phone_2=view.findViewById(R.id.office_phone_2);
        office_phone_2.setTypeface(descriptionTypeface);
        mobilePhone=view.findViewById(R.id.mobilePhone);
        mobilePhone.setTypeface(descriptionTypeface);
        homePhone=view.findViewById(R.id.homePhone);
        homePhone.setTypeface(descriptionTypeface);
        faxTextView=view.findViewById(R.id.faxTextView);
        faxTextView.setTypeface(descriptionTypeface);


        // Only these four views are clickable; onClick ignores a tap while its number is unknown.
        office_phone_1.setOnClickListener(this);
        office_phone_2.setOnClickListener(this);
        mobilePhone.setOnClickListener(this);
        homePhone.setOnClickListener(this);

        TextView head1=view.findViewById(R.id.head1);
        TextView head2=view.findViewById(R.id.head2);
        TextView head3=view.findViewById(R.id.head3);
        TextView head4=view.findViewById(R.id.head4);

        TextView label1=view.findViewById(R.id.label1);
        TextView label2=view.findViewById(R.id.label2);
        TextView label3=view.findViewById(R.id.label3);
        TextView label4=view.findViewById(R.id.label4);
        TextView label5=view.findViewById(R.id.label5);
        TextView label6=view.findViewById(R.id.label6);
        TextView label7=view.findViewById(R.id.label7);
        TextView label8=view.findViewById(R.id.label8);
        TextView label9=view.findViewById(R.id.label9);
        TextView label10=view.findViewById(R.id.label10);
        TextView label11=view.findViewById(R.id.label11);
        TextView label12=view.findViewById(R.id.label12);
        TextView label13=view.findViewById(R.id.label13);
        TextView label14=view.findViewById(R.id.label14);
        TextView label15=view.findViewById(R.id.label15);
        TextView label16=view.findViewById(R.id.label16);
        TextView label17=view.findViewById(R.id.label17);
        TextView label18=view.findViewById(R.id.label18);
        TextView label19=view.findViewById(R.id.label19);
        TextView label20=view.findViewById(R.id.label20);
        TextView label21=view.findViewById(R.id.label21);
        TextView label22=view.findViewById(R.id.label22);
        TextView label23=view.findViewById(R.id.label23);
        TextView label24=view.findViewById(R.id.label24);
        TextView label25=view.findViewById(R.id.label25);
        TextView label26=view.findViewById(R.id.label26);
        TextView label27=view.findViewById(R.id.label27);
        TextView label28=view.findViewById(R.id.label28);
        TextView label29=view.findViewById(R.id.label29);
        TextView label30=view.findViewById(R.id.label30);
        TextView label31=view.findViewById(R.id.label31);
        TextView label32=view.findViewById(R.id.label32);
        TextView label33=view.findViewById(R.id.label33);
        TextView label34=view.findViewById(R.id.label34);
        TextView label35=view.findViewById(R.id.label35);
        TextView label36=view.findViewById(R.id.label36);


        // Four section headings get the header font and the thirty-six field labels get the
        // subheader font.
        head1.setTypeface(headerTypeface);
        head2.setTypeface(headerTypeface);
        head3.setTypeface(headerTypeface);
        head4.setTypeface(headerTypeface);

        label1.setTypeface(subheaderTypeface);
        label2.setTypeface(subheaderTypeface);
        label3.setTypeface(subheaderTypeface);
        label4.setTypeface(subheaderTypeface);
        label5.setTypeface(subheaderTypeface);
        label6.setTypeface(subheaderTypeface);
        label7.setTypeface(subheaderTypeface);
        label8.setTypeface(subheaderTypeface);
        label9.setTypeface(subheaderTypeface);
        label10.setTypeface(subheaderTypeface);
        label11.setTypeface(subheaderTypeface);
        label12.setTypeface(subheaderTypeface);
        label13.setTypeface(subheaderTypeface);
        label14.setTypeface(subheaderTypeface);
        label15.setTypeface(subheaderTypeface);
        label16.setTypeface(subheaderTypeface);
        label17.setTypeface(subheaderTypeface);
        label18.setTypeface(subheaderTypeface);
        label19.setTypeface(subheaderTypeface);
        label20.setTypeface(subheaderTypeface);
        label21.setTypeface(subheaderTypeface);
        label22.setTypeface(subheaderTypeface);
        label23.setTypeface(subheaderTypeface);
        label24.setTypeface(subheaderTypeface);
        label25.setTypeface(subheaderTypeface);
        label26.setTypeface(subheaderTypeface);
        label27.setTypeface(subheaderTypeface);
        label28.setTypeface(subheaderTypeface);
        label29.setTypeface(subheaderTypeface);
        label30.setTypeface(subheaderTypeface);
        label31.setTypeface(subheaderTypeface);
        label32.setTypeface(subheaderTypeface);
        label33.setTypeface(subheaderTypeface);
        label34.setTypeface(subheaderTypeface);
        label35.setTypeface(subheaderTypeface);
        label36.setTypeface(subheaderTypeface);
    }

    /**
     * Shows a blocking progress dialog and queues one form-encoded POST on the app-wide Volley
     * queue; the listeners run later on the main thread, so this method returns before any data
     * arrives.
     */
    private void connetserver() {

        // Touches outside the dialog do not close it, so it stays up until a response or an error
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getActivity().getString(R.string.loading));
        dialog.show();
        StringRequest strreq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The dialog is dismissed before parsing, so it closes even if parse_data fails
                // partway.
                dialog.dismiss();
                Log.e("data", response);

                parse_data(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, including an error reply from the server, lands here and
                // shows the same no-network message, while the fragment is still attached.
                dialog.dismiss();
                if (isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                }


            }
        }) {
            // Volley calls this when the request is built. When user_type is "3", only uid is
            // sent, with type "1"; for any other user_type, the teacher_id argument is sent as
            // "id" as well, with type "4". For example, user_type "2" gives tag=profile, uid,
            // id=teacher_id and type=4.
            @Override
            protected Map<String, String> getParams() {

                // Posting parameters to the profile request
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "profile");
                if (user_type.equals("3")) {
                    params.put("uid", uid);
                    params.put("type", "1");
                } else {
                    params.put("uid", uid);
                    params.put("id", teacher_id);
                    params.put("type", "4");
                }

                return params;
            }

            // Every request carries the stored key in the Authorization-Key header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };

        appcontroller.getInstance().addToRequestQueue(strreq);

    }

    /**
     * Copies each non-empty JSON string into its view. getString throws when a key is missing, and
     * the catch then stops the parse, so the fields before that key are shown and the rest keep
     * their layout text.
     */
    public void parse_data(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);

            // Each field follows the same pattern: an empty value is skipped rather than
            // overwriting the view.
            if (!TextUtils.isEmpty(jsonObject.getString("teacher_no"))) {
                teacherno.setText(jsonObject.getString("teacher_no"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("joining_date"))) {
                joining_date.setText(jsonObject.getString("joining_date"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("gender"))) {
                gender.setText(jsonObject.getString("gender"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("dob"))) {
                dob.setText(jsonObject.getString("dob"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("department"))) {
                departmentTextView.setText(jsonObject.getString("department"));
            }

            if (!TextUtils.isEmpty(jsonObject.getString("category"))) {
                category.setText(jsonObject.getString("category"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("grade"))) {
                gradeTextView.setText(jsonObject.getString("grade"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("title"))) {
                jobTitleTextView.setText(jsonObject.getString("title"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("qualification"))) {
                qualification.setText(jsonObject.getString("qualification"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("experience"))) {
                totalExperianceTextView.setText(jsonObject.getString("experience"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("experience_details"))) {
                experianceDetailTextView.setText(jsonObject.getString("experience_details"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("position"))) {
                positionTextView.setText(jsonObject.getString("position"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("marital_status"))) {
                marital_status.setText(jsonObject.getString("marital_status"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("children_count"))) {
                childrenCountTextView.setText(jsonObject.getString("children_count"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("father"))) {
                fathername.setText(jsonObject.getString("father"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("mother"))) {
                mothername.setText(jsonObject.getString("mother"));
            }
            // The "husband_name" value is shown in the spouse view.
            if (!TextUtils.isEmpty(jsonObject.getString("husband_name"))) {
                spouseNameTextView.setText(jsonObject.getString("husband_name"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("blood_group"))) {
                bloodGroupTextView.setText(jsonObject.getString("blood_group"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("nationality"))) {
                nationality.setText(jsonObject.getString("nationality"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("home_address_1"))) {
                home_address_1.setText(jsonObject.getString("home_address_1"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("home_address_2"))) {
                home_address_2.setText(jsonObject.getString("home_address_2"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("home_city"))) {
                homeCity.setText(jsonObject.getString("home_city"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("home_state"))) {
                homeState.setText(jsonObject.getString("home_state"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("home_country"))) {
                homeCountry.setText(jsonObject.getString("home_country"));
            }if (!TextUtils.isEmpty(jsonObject.getString("home_pin_code"))) {
                homePincode.setText(jsonObject.getString("home_pin_code"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("office_address_line1"))) {
                office_address_1.setText(jsonObject.getString("office_address_line1"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("office_address_line2"))) {
                office_address_2.setText(jsonObject.getString("office_address_line2"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("office_city"))) {
                officeCity.setText(jsonObject.getString("office_city"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("office_state"))) {
                officeState.setText(jsonObject.getString("office_state"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("office_country"))) {
                officeCountry.setText(jsonObject.getString("office_country"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("office_pin_code"))) {
                officePincode.setText(jsonObject.getString("office_pin_code"));
            }
            // Beyond showing the text, a phone field sets its flag, keeps the number for dialling
            // and adds a call icon on the right, which marks the view as callable.
            if (!TextUtils.isEmpty(jsonObject.getString("office_phone1"))) {
                office_phone_1.setText(jsonObject.getString("office_phone1"));
                flag1=true;
                office_phone1=jsonObject.getString("office_phone1");

                // getDrawable returns a drawable with no bounds; setCompoundDrawables draws by
                // those bounds, so without setBounds the icon would not appear at all, hence a
                // fixed 40 by 40 pixel box.
                Drawable drawable = getActivity().getResources().getDrawable(R.drawable.call_icon);
                drawable.setBounds( 0, 0, 40,40); //set bounds of drawable
                office_phone_1.setCompoundDrawables(null, null, drawable, null); //set drawableRight by resource


            }
            // Same handling as office phone 1, using flag2 and office_phone2.
            if (!TextUtils.isEmpty(jsonObject.getString("office_phone2"))) {
                office_phone_2.setText(jsonObject.getString("office_phone2"));
                flag2=true;
                office_phone2=jsonObject.getString("office_phone2");
                Drawable drawable = getActivity().getResources().getDrawable(R.drawable.call_icon);
                drawable.setBounds( 0, 0, 40,40); //set bounds of drawable
                office_phone_2.setCompoundDrawables(null, null, drawable, null); //set drawableRight by resource
            }
            // Same handling for the mobile number, using flag3 and mobile_phone.
            if (!TextUtils.isEmpty(jsonObject.getString("mobile_phone"))) {
                mobilePhone.setText(jsonObject.getString("mobile_phone"));
                flag3=true;
                mobile_phone=jsonObject.getString("mobile_phone");
                Drawable drawable = getActivity().getResources().getDrawable(R.drawable.call_icon);
                drawable.setBounds( 0, 0, 40,40); //set bounds of drawable
                mobilePhone.setCompoundDrawables(null, null, drawable, null); //set drawableRight by resource
            }
            // Same handling for the home number, using flag4 and home_phone.
            if (!TextUtils.isEmpty(jsonObject.getString("home_phone"))) {
                homePhone.setText(jsonObject.getString("home_phone"));
                flag4=true;
                home_phone=jsonObject.getString("home_phone");
                Drawable drawable = getActivity().getResources().getDrawable(R.drawable.call_icon);
                drawable.setBounds( 0, 0, 40,40); //set bounds of drawable
                homePhone.setCompoundDrawables(null, null, drawable, null); //set drawableRight by resource
            }    if (!TextUtils.isEmpty(jsonObject.getString("fax"))) {
                faxTextView.setText(jsonObject.getString("fax"));
            }


        } catch (Exception e) {
            // Dismissing here also covers parse_data being called while the dialog is still
            // showing.
            e.printStackTrace();
            dialog.dismiss();
        }
    }

    /**
     * The tapped view is saved before any check so that a permission prompt started below can be
     * resolved against it. A tap on a phone whose flag is false does nothing.
     */
    @Override
    public void onClick(View view) {
        clicked_view=view;
        if (view.getId()==R.id.office_phone_1){
            if (flag1) {
                checkSinglePermission(view);
            }
        }else if (view.getId()==R.id.office_phone_2){
            if (flag2) {
                checkSinglePermission(view);

            }
        }else if (view.getId()==R.id.mobilePhone){
            if (flag3) {
                checkSinglePermission(view);

            }
        }else if (view.getId()==R.id.homePhone){
            if (flag4) {
                checkSinglePermission(view);
            }
        }
    }



    /**
     * With CALL_PHONE already granted, the call is placed at once. Otherwise a permission request
     * is started, preceded by a Snackbar when the system asks for an explanation. Either way the
     * call is then left to onRequestPermissionsResult, so that path repeats the view-to-number
     * mapping found here.
     */
    private void checkSinglePermission(View v) {
        //check permission
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //ask for permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                // An indefinite Snackbar stays until the user acts; its ENABLE action starts the
                // same permission request as the branch below.
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to call",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Fragment.requestPermissions is called only on API level M and
                                // above; on older levels the tap ends here.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, SINGLE_REQUEST);
                            }
                        }).show();

            } else {
                // Requesting through the fragment, not the activity, sends the result to this
                // fragment's onRequestPermissionsResult with SINGLE_REQUEST.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, SINGLE_REQUEST);
            }

        } else {
            // The flag is checked again here, so a number is dialled only once parse_data has
            // stored it.
            if (v.getId()==R.id.office_phone_1){
                if (flag1) {
                    makeCall(office_phone1);
                }
            }else if (v.getId()==R.id.office_phone_2){
                if (flag2) {
                    makeCall(office_phone2);

                }
            }else if (v.getId()==R.id.mobilePhone){
                if (flag3) {
                    makeCall(mobile_phone);

                }
            }else if (v.getId()==R.id.homePhone){
                if (flag4) {
                    makeCall(home_phone);
                }
            }
        }
    }

    /**
     * Resolves the saved clicked_view to its stored number and dials it once access is granted;
     * any other request code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case SINGLE_REQUEST: {
                // Only the first result is read because each request here asks for CALL_PHONE
                // alone.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //proceed the normal flow
                    if (clicked_view.getId()==R.id.office_phone_1){
                        if (flag1) {
                            makeCall(office_phone1);
                        }
                    }else if (clicked_view.getId()==R.id.office_phone_2){
                        if (flag2) {
                            makeCall(office_phone2);

                        }
                    }else if (clicked_view.getId()==R.id.mobilePhone){
                        if (flag3) {
                            makeCall(mobile_phone);

                        }
                    }else if (clicked_view.getId()==R.id.homePhone){
                        if (flag4) {
                            makeCall(home_phone);
                        }
                    }
                } else if (grantResults.length > 0) {
                    //permission is denied, so explain the usage and offer to ask again
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to make call",
                            Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The retry uses the same request code, so a later grant
                                    // returns to the branch above and dials the saved view's
                                    // number.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, SINGLE_REQUEST);
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * ACTION_CALL dials at once without showing the dialler, which is why every path here first
     * checks for CALL_PHONE; for example, the number "12345" becomes the URI "tel:12345".
     */
    private void makeCall(String number){

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);

    }
}
