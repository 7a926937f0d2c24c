/*
 * Drives a sign-up screen: it reads email, password, nickname, an activation code and a gender
 * from the form, checks their format locally, then posts them with a campus id, a college id and a
 * location in a background task, and acts on the numeric state it gets back. A successful sign-up
 * stores the returned profile in the shared StaticClass.userInfo and in SQLite, then opens an
 * avatar chooser; an OK result from that chooser or from the login screen opens the main page and
 * closes this one. School data can be fetched by a second task and parsed into province, campus
 * and college maps held both here and in StaticClass. Those maps feed a three-wheel cascading
 * picker where each wheel is filtered by the id chosen on the wheel before it. The finish
 * animation depends on the enterMainPage flag, so that flag must be set before finish is called.
 */
package com.cyvenor.hupoz.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amo.demo.wheelview.MyAdapter;
import com.amo.demo.wheelview.OnWheelChangedListener;
import com.amo.demo.wheelview.WheelView;
import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.mainpage.MainPageActivity;
import com.cyvenor.hupoz.service.MapService;
import com.cyvenor.hupoz.service.UpdateApkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cyvenor.hupoz.ChooseSchool;
import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.R;
import cyvenor.hupoz.ResultFromServer;
import cyvenor.hupoz.SQLiteManager;
import cyvenor.hupoz.StaticClass;
import cyvenor.hupoz.UserInfo;

public class RegisterActivity extends Activity {

    
    // 转向主页面的标志
    private boolean enterMainPage;
    
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText nicknameEditText;
    private EditText zhuCeMaEditText;
    private TextView zhuCeTextView;
    private TextView dengRuTextView;
    private ProgressBar progressBar;
    private TextView campusNameShowTextView;
    
    private ChooseSchool chooseSchool;
    
    private RadioGroup genderRadioGroup;
    private RadioButton genderRadioButton;
    
    /**
     * Snapshots of the form fields, taken in the register click handler just before formatCheck
     * and RegisterTask read them.
     */
    private String emailString;
    private String passwordString;
    private String nicknameString;
    private String zhuCeMa;
    
    /**
     * Set from the checked radio button's tag; stays 0, the int default, if no button has been
     * checked.
     */
    private int gender;
    
    
    // 等待窗口
    private ProgressDialog waitDailog;
    
    
    // 关于选学校和学院 
    // 省份列表，学校列表，学院列表
    private ArrayList<HashMap<String, Object>> provinceList = new ArrayList<HashMap<String,Object>>();
    /**
     * Raw entries filled by parseCollege, one map per item holding only the id, the name and the
     * parent key found in the JSON (pid for campuses, cid for colleges).
     */
    private ArrayList<HashMap<String, Object>> campuseList = new ArrayList<HashMap<String,Object>>();
    private ArrayList<HashMap<String, Object>> collegeList = new ArrayList<HashMap<String,Object>>();
    
    /**
     * Parallel lists rebuilt by the partition methods: index i of a content list and of the
     * matching id list describe the same entry, which is how a wheel position is turned into an
     * id.
     */
    private ArrayList<String> provinceContentList = new ArrayList<String>();
    private ArrayList<String> campusContentList = new ArrayList<String>();
    private ArrayList<String> collegeContentList = new ArrayList<String>();
    
    private ArrayList<Integer> provinceIdList = new ArrayList<Integer>();
    private ArrayList<Integer> campusIdList = new ArrayList<Integer>();
    private ArrayList<Integer> collegeIdList = new ArrayList<Integer>();
    
    private WheelView provinceWheelView;
    private WheelView campusWheelView;
    private WheelView collegeWheelView;
    
    private TextView campusTextViewInDialog;
    private TextView collegeTextViewInDialog;
    
    private Dialog dialog;
    
    /**
     * Ids currently selected in the picker dialog; each wheel listener updates its own id and
     * resets the next wheel.
     */
    private int provinceId;
    private int campusId;
    private int collegeId;
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_page);
        
        // Finds the views and attaches the listeners; it must run after setContentView, because
        // findViewById returns views of the layout set there.
        resourseMap();
        
        // Started here and stopped again in dispatchKeyEvent when back is pressed.
        startService(new Intent(this, MapService.class));
    }
    
    private final void resourseMap() {
        
        emailEditText = (EditText)this.findViewById(R.id.emailEditText);
        passwordEditText = (EditText)this.findViewById(R.id.passwordEditText);
        nicknameEditText = (EditText)this.findViewById(R.id.nickNameEditText);
        campusNameShowTextView = (TextView)this.findViewById(R.id.campusNameShowTextView);
        zhuCeTextView = (TextView)this.findViewById(R.id.zhuCeTextView);
        dengRuTextView = (TextView)this.findViewById(R.id.dengRuTextView);
        progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
        genderRadioGroup = (RadioGroup)this.findViewById(R.id.genderGroup);
        zhuCeMaEditText = (EditText)this.findViewById(R.id.zheCeMaEditText);
        
        // Non-cancelable, so back cannot dismiss it while GetCampusCollegeTask is loading; only
        // that task's onPostExecute closes it.
        waitDailog = new ProgressDialog(this);
        waitDailog.setMessage("学校数据导入ing");
        waitDailog.setCancelable(false);
        
        // 选择学校的类
        chooseSchool = new ChooseSchool(this, campusNameShowTextView);
        
        
        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the group's selection is cleared, and gender then keeps its
                // previous value. Otherwise the tag of the checked button must parse as an int; a
                // tag of "1" sets gender to 1.
                if (checkedId != -1) {
                    genderRadioButton = (RadioButton) findViewById(checkedId);
                    if (genderRadioButton != null) {
                        gender = Integer.parseInt(genderRadioButton.getTag().toString());
                    }
                }
            }
        });
        
        
        
        zhuCeTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // The fields are copied into members first, because formatCheck and RegisterTask
                // read the members rather than the views.
                emailString = emailEditText.getText().toString();
                passwordString = passwordEditText.getText().toString();
                nicknameString = nicknameEditText.getText().toString();
                zhuCeMa = zhuCeMaEditText.getText().toString();
                
                
                // 格式不对，直接返回
                if (!formatCheck()) {
                    return;
                }
                
                
                
                // The register view is hidden in the task's onPreExecute, so it cannot be tapped
                // again until the result arrives.
                new RegisterTask().execute();
            }
        });
        
        dengRuTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Login is started for a result; a RESULT_OK from it is handled in
                // onActivityResult by opening the main page.
                startActivityForResult(new Intent(RegisterActivity.this, LoginActivity.class), Constants.LOGIN_ACTIVITY);
                overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
            }
        });
        
        campusNameShowTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // ChooseSchool received campusNameShowTextView at construction; formatCheck
                // rejects registration while that view's text is empty.
                chooseSchool.downLoadSchoolInfo();
            }
        });
        
        // 昵称限制10个字
        nicknameEditText.addTextChangedListener(new TextWatcher() {
            
            int realLength = 0;
            // 此方法是在正文本改变后执行的
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // realLength holds the whole text length after the change, and afterTextChanged
                // uses it as the end of the range to cut.
                realLength = s.length();
            }
            
            // 此方法是在对正文本做编辑之前执行的
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 此处不能对正文本做任何改变
                
            }
            
            // 此方法是在对正文本做编辑之后执行的
            @Override
            public void afterTextChanged(Editable s) {
                // Cuts everything past the limit: with a limit of 10 and a paste that makes 13
                // characters, delete(10, 13) leaves 10. The delete fires the watcher again, but
                // the new length is no longer over the limit, so it stops there. Excess text is
                // always cut from the end, even when the insert was in the middle.
                if (s.length() > ConstantClass.USERNAME_LENGTH_MAX) {
                    s.delete(ConstantClass.USERNAME_LENGTH_MAX, realLength);
                }
            }
        });
        
     // 密码字符数限制，20个
        passwordEditText.addTextChangedListener(new TextWatcher() {
            
            int realLength = 0;
            // 此方法是在正文本改变后执行的
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                realLength = s.length();
            }
            
            // 此方法是在对正文本做编辑之前执行的
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 此处不能对正文本做任何改变
                
            }
            
            // 此方法是在对正文本做编辑之后执行的
            @Override
            public void afterTextChanged(Editable s) {
                // Same truncation as the nickname watcher, using the password maximum; formatCheck
                // enforces the same maximum again on submit.
                if (s.length() > ConstantClass.PASSWORD_LENGTH_MAX) {
                    s.delete(ConstantClass.PASSWORD_LENGTH_MAX, realLength);
                }
            }
        });
        
        
    }
    
    private void openNetWorkLocationSettings() {
        // The dialog appears only when both the network and the GPS providers are off; if either
        // is on, nothing is shown.
        LocationManager alm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 没开启网络定位和gps定位，提示让用户开启网络定位
        if (!alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("定位设置")
                .setMessage("如果你在学校里面，建议打开网络定位，可以让你不用注册码直接注册")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings screen; no result is awaited, so the
                        // provider state is not checked again here.
                        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                        startActivity(myIntent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            
            alert.create().show();
        }
    }
    
    
    /**
     * 对 用户名，密码，昵称进行格式判断是否正确
     * @return 合法返回真
     */
    private final boolean formatCheck() {
        
        // 邮箱格式检查
        if (!Pattern.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}", emailString)) {
            Toast.makeText(RegisterActivity.this, "Emai 格式不符合！！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 6到20位密码验证
        if (passwordString.length()<ConstantClass.PASSWORD_LENGTH_MIN || passwordString.length()>ConstantClass.PASSWORD_LENGTH_MAX) {
            // Reached when the length lies outside the inclusive range from PASSWORD_LENGTH_MIN to
            // PASSWORD_LENGTH_MAX.
            Toast.makeText(RegisterActivity.this, "密码格式不符合！！", Toast.LENGTH_SHORT).show();
            return false;
        }
        
        // 密码中不能有中文判断
        char[] chars = passwordString.toCharArray();
        // Each char is tested against the CJK ideograph range 0x4E00 to 0x9FBB: '中' (0x4E2D) is
        // rejected, while ASCII letters, digits and punctuation pass.
        for (int i=0; i<chars.length; i++) {
            if (chars[i] >= 0x4E00 && chars[i] <= 0x9FBB) {
                Toast.makeText(RegisterActivity.this, "密码不能有中文！！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        
        // 昵称只能是字母、数字、下划线，2到10个字符
        if (!Pattern.matches("^\\w*$", nicknameString) || nicknameString.length()<ConstantClass.USERNAME_LENGTH_MIN || nicknameString.length()>ConstantClass.USERNAME_LENGTH_MAX) {
            
            // Without flags, \w matches only ASCII letters, digits and underscore, so a nickname
            // with Chinese characters or a space fails here even though the watcher allowed typing
            // it. The length must also lie within the inclusive username range.
            Toast.makeText(RegisterActivity.this, "昵称格式不符合！！", Toast.LENGTH_SHORT).show();
            return false;
        }
        
        // 学校和学院检查
        if (TextUtils.isEmpty(campusNameShowTextView.getText())) {
            // Only tests that the display text is non-empty; the ids that are sent come from
            // chooseSchool, not from this text.
            Toast.makeText(RegisterActivity.this, "请选择学校和学院！", Toast.LENGTH_SHORT).show();
            return false;
        }
        
        // Reached only when every check passed; the first failing check shows one toast and stops
        // the rest.
        return true;
    }
    
    /**
     * Fills the three raw lists from an object holding provinces, campuses and colleges arrays,
     * then copies them to StaticClass. The lists are not cleared first, so a second call appends
     * after the earlier entries. Any exception, such as a missing array or an id that is not an
     * int, stops parsing at that point; entries added before it are kept and still copied.
     */
    private void parseCollege(JSONObject jsonObject) {
        
        try {
            // 解析省份
            JSONArray jsonArray1 = jsonObject.getJSONArray("provinces");
            for (int i=0; i<jsonArray1.length(); i++) {
                // 保存省份信息
                HashMap<String, Object> provinceHashMap = new HashMap<String, Object>();
                // 把省份json数组转换为json对象
                JSONObject tempJsonObject = jsonArray1.getJSONObject(i);
                // 寻遍json对象寻找相关key的值
                Iterator<String> iterator = tempJsonObject.keys();
                // Only id and name are kept for a province and other keys are ignored; an object
                // with neither key is dropped by the isEmpty check below.
                while (iterator.hasNext()) {
                    String keyString = iterator.next();
                    // 找到id这个key对应的值
                    if (keyString.equals("id")) {
                        int id = tempJsonObject.getInt("id");
                        provinceHashMap.put(keyString, id);
                    } else if (keyString.equals("name")) {
                        String name = tempJsonObject.getString(keyString);
                        provinceHashMap.put(keyString, name);
                    }
                }
                if (!provinceHashMap.isEmpty()) {
                    provinceList.add(provinceHashMap);
                }
            }
            
            // 解析学校
            JSONArray jsonArray2 = jsonObject.getJSONArray("campuses");
            for (int i=0; i<jsonArray2.length(); i++) {
                // 保存学校信息
                HashMap<String, Object> campusHashMap = new HashMap<String, Object>();
                // 把学校json数组转换成json对象
                JSONObject tempJsonObject = jsonArray2.getJSONObject(i);
                // 遍历json对象寻找相关的key对应的值
                Iterator<String> iterator = tempJsonObject.keys();
                // pid links a campus to the id of its province; partitionCampus filters on it.
                while (iterator.hasNext()) {
                    String keyString = iterator.next();
                    if (keyString.equals("id")) {
                        int id = tempJsonObject.getInt(keyString);
                        campusHashMap.put(keyString, id);
                    } else if (keyString.equals("name")) {
                        String name = tempJsonObject.getString(keyString);
                        campusHashMap.put(keyString, name);
                    } else if (keyString.equals("pid")) {
                        int pid = tempJsonObject.getInt(keyString);
                        campusHashMap.put(keyString, pid);
                    }
                }
                if (!campusHashMap.isEmpty()) {
                    campuseList.add(campusHashMap);
                }
            }
            
            // 解析学院
            JSONArray jsonArray3 = jsonObject.getJSONArray("colleges");
            for (int i=0; i<jsonArray3.length(); i++) {
                // 保存学院信息
                HashMap<String, Object> collegeHashMap = new HashMap<String, Object>();
                // 把学院json数组值转换为json对象
                JSONObject tempJsonObject = jsonArray3.getJSONObject(i);
                // 遍历json对象寻找相关key对应的值
                Iterator<String> iterator = tempJsonObject.keys();
                // cid links a college to the id of its campus and is stored under that same key
                // for partitionCollege.
                while (iterator.hasNext()) {
                    String keyString = iterator.next();
                    if (keyString.equals("id")) {
                        int id = tempJsonObject.getInt(keyString);
                        collegeHashMap.put(keyString, id);
                    } else if (keyString.equals("name")) {
                        String name = tempJsonObject.getString(keyString);
                        collegeHashMap.put(keyString, name);
                    } else if (keyString.equals("cid")) {
                        int pid = tempJsonObject.getInt(keyString);
                        collegeHashMap.put(keyString, pid);
                    }
                }
                if (!collegeHashMap.isEmpty()) {
                    collegeList.add(collegeHashMap);
                }
            }
        } catch (Exception e) {
            Log.v("注册页面", "解析json字符窜出错！");
        }
        
        // ArrayList.clone is shallow: StaticClass gets new lists, but the HashMaps inside them are
        // the same objects as here.
        StaticClass.provinceList = (ArrayList<HashMap<String, Object>>) provinceList.clone();
        StaticClass.campuseList = (ArrayList<HashMap<String, Object>>) campuseList.clone();
        StaticClass.collegeList = (ArrayList<HashMap<String, Object>>) collegeList.clone();
    }
    
    /**
     * Rebuilds the province wheel's content and id lists from StaticClass.provinceList, keeping
     * both in the same order. An entry without a name or an id adds null at that index.
     */
    private void partitionProvince() {
        
        provinceContentList.clear();
        provinceIdList.clear();
        
        for (int i=0; i<StaticClass.provinceList.size(); i++) {
            provinceContentList.add((String) StaticClass.provinceList.get(i).get("name"));
            provinceIdList.add((Integer) StaticClass.provinceList.get(i).get("id"));
        }
    }
    
    /**
     * Keeps only campuses whose pid equals provinceId, in list order: with provinceId 3, of two
     * campuses with pid 3 and pid 5 only the first is kept. Each campus map must hold pid, because
     * the cast value is unboxed for the comparison and a null would throw.
     */
    private void partitionCampus(int provinceId) {
        
        campusContentList.clear();
        campusIdList.clear();
        
        int id = provinceId;
        
        for (int i=0; i<StaticClass.campuseList.size(); i++) {
            if ((Integer)StaticClass.campuseList.get(i).get("pid") == id) {
                campusContentList.add((String)StaticClass.campuseList.get(i).get("name"));
                campusIdList.add((Integer)StaticClass.campuseList.get(i).get("id"));
            }
        }
    }
    
    /**
     * Same filtering as partitionCampus, matching each college's cid against the given campus id.
     */
    private void partitionCollege(int campusId) {
        
        collegeContentList.clear();
        collegeIdList.clear();
        
        int id = campusId;
        for (int i=0; i<StaticClass.collegeList.size(); i++) {
            if ((Integer)StaticClass.collegeList.get(i).get("cid") == id) {
                collegeContentList.add((String)StaticClass.collegeList.get(i).get("name"));
                collegeIdList.add((Integer)StaticClass.collegeList.get(i).get("id"));
            }
        }
    }
    
    private void showCampusCollegePicker() {
        // Builds a new dialog on each call and keeps it in the dialog field, which both button
        // handlers dismiss.
        dialog = new Dialog(this);
        dialog.setTitle("请选择学校和学院");
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.province_campus_college_layout, null);
        
        provinceWheelView = (WheelView)view.findViewById(R.id.provinceWheelView);
        campusWheelView = (WheelView)view.findViewById(R.id.campusWheelView);
        collegeWheelView = (WheelView)view.findViewById(R.id.collegeWheelView);
        
        Button yesButton = (Button)view.findViewById(R.id.yesButton);
        Button noButton = (Button)view.findViewById(R.id.noButton);
        
        campusTextViewInDialog = (TextView)view.findViewById(R.id.campusTextView);
        collegeTextViewInDialog = (TextView)view.findViewById(R.id.collegeTextView);
        
        
        // 初始化好省份列表以及省份wheelView
        partitionProvince();

        // The initial state cascades: province 0 selects its campuses, and campus 0 selects its
        // colleges. Each get(0) below needs a non-empty list, so every step needs at least one
        // match or an IndexOutOfBoundsException is thrown.
        provinceWheelView.setAdapter(new MyAdapter(provinceContentList));
        provinceWheelView.setCyclic(false);
        provinceWheelView.setCurrentItem(0);
        provinceId = provinceIdList.get(0);
        provinceWheelView.TEXT_SIZE = ConstantClass.dp2px(this, 20);
        provinceWheelView.textLengthThreshold = 2;
        
        // 初始化好学校列表以及学校wheelView 
        partitionCampus(provinceId);
        
        campusWheelView.setAdapter(new MyAdapter(campusContentList));
        campusWheelView.setCyclic(false);
        campusWheelView.setCurrentItem(0);
        campusId = campusIdList.get(0);
        // The dialog labels mirror the current campus and college names, and the yes button copies
        // them into the main screen.
        campusTextViewInDialog.setText(campusContentList.get(0));
        campusWheelView.TEXT_SIZE = ConstantClass.dp2px(this, 20);
        campusWheelView.textLengthThreshold = 4;
        
        // 初始化好学院列表以及学院wheelView 
        partitionCollege(campusId);
        collegeWheelView.setAdapter(new MyAdapter(collegeContentList));
        collegeWheelView.setCyclic(false);
        collegeWheelView.setCurrentItem(0);
        collegeId = collegeIdList.get(0);
        collegeTextViewInDialog.setText(collegeContentList.get(0));
        collegeWheelView.TEXT_SIZE = ConstantClass.dp2px(this, 20);
        collegeWheelView.textLengthThreshold = 4;
        
        
        yesButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    // Writes the campus and the college joined by one space, as in "X Y", into the
                    // main screen's view, which makes formatCheck's school test pass.
                    campusNameShowTextView.setText(campusTextViewInDialog.getText() + " " + 
                            collegeTextViewInDialog.getText());
                    dialog.dismiss();
                }
            }
        });
        
        noButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    // Only the dialog's own campus label is cleared; the main screen text keeps
                    // any earlier choice.
                    campusTextViewInDialog.setText("");
                    dialog.dismiss();
                }
            }
        });
        
        provinceWheelView.addChangingListener(new OnWheelChangedListener() {
            
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is bounds-checked against the id list before use. A province change
                // rebuilds the campus wheel and resets it to index 0, so campusId and its label
                // name the first campus of the new province.
                if ((newValue >=0 ) && (newValue < provinceIdList.size())) {
                    provinceId = provinceIdList.get(newValue);
                    // 根据获取的省份id重新设置好学校适配器，并让学校列表回退到第一个
                    partitionCampus(provinceId);
                    campusWheelView.setAdapter(new MyAdapter(campusContentList));
                    campusWheelView.setCurrentItem(0);
                    campusId = campusIdList.get(0);
                    campusTextViewInDialog.setText(campusContentList.get(0));
                    
                }
            }
        });
        
        campusWheelView.addChangingListener(new OnWheelChangedListener() {
            
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if ((newValue >= 0) && (newValue < campusIdList.size())) {
                    // Rebuilds the college wheel for the chosen campus and resets it to index 0;
                    // the college label shows the first college of that campus.
                    campusId = campusIdList.get(newValue);
                    // 根据获取的学校id返回的列表重新设置好学院适配器，并让学院列表回退到第一个
                    partitionCollege(campusId);
                    collegeWheelView.setAdapter(new MyAdapter(collegeContentList));
                    collegeWheelView.setCurrentItem(0);
                    // 改变学校textView显示的内容
                    campusTextViewInDialog.setText(campusContentList.get(newValue));
                    collegeIdList.get(0);
                    collegeTextViewInDialog.setText(collegeContentList.get(0));
                }
                
            }
        });
        
        collegeWheelView.addChangingListener(new OnWheelChangedListener() {
            
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if ((newValue >= 0) && (newValue < collegeIdList.size())) {
                    // Only the college id and label change, since no other wheel depends on the
                    // college.
                    collegeId = collegeIdList.get(newValue);
                    // 改变textView显示
                    collegeTextViewInDialog.setText(collegeContentList.get(newValue));
                }
            }
        });
        
        dialog.setContentView(view);
        dialog.show();
        
    }

    @Override
    public void finish() {
        super.finish();
        // enterMainPage is set in onActivityResult before finish, so the forward transition is
        // used only when leaving for the main page; any other exit, such as back, plays the
        // reverse pair.
        if (enterMainPage) {
            overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
        } else {
            overridePendingTransition(R.anim.enter_fade_up, R.anim.exit_from_right_animation);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key-down: both services are stopped, the activity finishes, and
        // System.exit ends the process. The super call below is therefore reached only for other
        // keys or actions.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                stopService(new Intent(this, MapService.class));
                stopService(new Intent(this, UpdateApkService.class));
                finish();
                System.exit(0);
            }
        }
        return super.dispatchKeyEvent(event);
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Both branches open the main page: one on an OK from the avatar chooser, which
        // RegisterTask starts after a successful sign-up, and one on an OK from the login screen.
        // enterMainPage is set before finish so that the matching animation is chosen.
        if (requestCode == ConstantClass.AVATAR_CHOOSE_PAGE && resultCode == RESULT_OK) {
            enterMainPage = true;
            startActivity(new Intent(this, MainPageActivity.class));
            finish();
        }
        if (requestCode == Constants.LOGIN_ACTIVITY && resultCode == RESULT_OK) {
            enterMainPage = true;
            startActivity(new Intent(this, MainPageActivity.class));
            finish();
        }
        
    }
    
    /**
     * Fetches school data off the UI thread: the wait dialog is shown in onPreExecute, the request
     * and parseCollege run in doInBackground, and onPostExecute dismisses the dialog whatever the
     * outcome.
     */
    class GetCampusCollegeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitDailog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cmd", "getColleges");
            
            ResultFromServer resultFromServer = 
                    HttpManagerClass.postHttp(map, "getColleges", "http://www.app-server.example/mobile/login");
            
            // Parsing happens only when the server returned a JSON body. The nested colleges
            // object is what parseCollege expects, holding the provinces, campuses and colleges
            // arrays; if that key is missing, the method returns early with no lists changed.
            if (resultFromServer.resultJsonObject != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = resultFromServer.resultJsonObject.getJSONObject("colleges");
                } catch (JSONException e) {
                    return null;
                }
                parseCollege(jsonObject);
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            waitDailog.dismiss();
        }
        
    }

    /**
     * Posts the registration and reduces the outcome to one Integer state read by onPostExecute: 1
     * for success, 3 for a connection failure, 4 for unreadable response JSON, and otherwise the
     * server's own dataStatus.
     */
    class RegisterTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Hiding the register view while the progress bar shows keeps a second request from
            // starting; onPostExecute restores both.
            progressBar.setVisibility(View.VISIBLE);
            zhuCeTextView.setVisibility(View.GONE);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("email", emailString);
            map.put("password", passwordString);
            map.put("nickname", nicknameString);
            map.put("gender", gender);
            map.put("actcode", zhuCeMa);
            // The campus and college ids come from the ChooseSchool helper, not from the ids held
            // by this class's wheel picker.
            map.put("campusId", chooseSchool.campusId);
            map.put("collegeId", chooseSchool.collegeId);
            
            Map<String, Double> locationMap = new HashMap<String, Double>();
            // Latitude goes under x and longitude under y, and both are sent as one nested JSON
            // object.
            locationMap.put("x", StaticClass.latitude);
            locationMap.put("y", StaticClass.longitude);
            JSONObject locationJsonObject = new JSONObject(locationMap);
            map.put("location", locationJsonObject);
            
            ResultFromServer resultFromServer = 
                    HttpManagerClass.postHttp(
                            map,
                            "register",
                            // 注册的地址
                            "https://www.app-server.example/mobile/login"
                            );
            
            Integer state;
            // Any HTTP status other than 200 maps to 3 before the body is looked at.
            if (resultFromServer.connectStatus != 200) {
                state = new Integer(3);
            } else if (resultFromServer.dataStatus == 1){
                // 注册成功
                try {
                    // 把用户信息保存到StaticClass.userInfo中
                    JSONObject tmpJsonObject = resultFromServer.resultJsonObject;
                    // A new UserInfo replaces the shared one before its fields are read. Every key
                    // listed below must be in the response: a missing one throws JSONException,
                    // which gives state 4 and leaves userInfo only partly filled.
                    StaticClass.userInfo = new UserInfo();
                    StaticClass.userInfo.idInServer = tmpJsonObject.getInt("id");
                    StaticClass.userInfo.campusId  = tmpJsonObject.getInt("campus_id");
                    StaticClass.userInfo.sex = tmpJsonObject.getInt("sex");
                    StaticClass.userInfo.registerDate = tmpJsonObject.getLong("register_date");
                    StaticClass.userInfo.email = tmpJsonObject.getString("email");
                    StaticClass.userInfo.userName = tmpJsonObject.getString("user_name");
                    StaticClass.userInfo.avatarUrl = tmpJsonObject.getString("avatar_url");
                    StaticClass.userInfo.interests = tmpJsonObject.getString("interests");
                    StaticClass.userInfo.collegeId = tmpJsonObject.getInt("college_id");
                    StaticClass.userInfo.campusName = tmpJsonObject.getString("campus_name");
                    StaticClass.userInfo.collegeName = tmpJsonObject.getString("college_name");
                    // 用户相册的第一个相片的url记录
                    StaticClass.userInfo.album1 = tmpJsonObject.getString("avatar_1");
                    StaticClass.userInfo.album2 = tmpJsonObject.getString("avatar_2");
                    StaticClass.userInfo.album3 = tmpJsonObject.getString("avatar_3");
                    
                    StaticClass.userInfo.statu = tmpJsonObject.getString("statu");
                    // The password is taken from what the user typed, because none of the response
                    // fields read above carry it.
                    StaticClass.userInfo.passWord = passwordString;
                    
                    // 把用户信息保存到数据库中
                    new SQLiteManager(RegisterActivity.this)
                        .insertUserInfoTable(StaticClass.userInfo);
                    
                    // The SQLite insert runs inside the try, so state 1 is set only after it
                    // returns.
                    state = new Integer(1);
                } catch (JSONException e) {
                    state = new Integer(4);
                }
            } else {
                // Other dataStatus values pass through unchanged. onPostExecute treats 0 as an
                // existing user and 2 as a wrong activation code, while a server value of 3 or 4
                // would fall into the same cases as the local codes.
                state = new Integer(resultFromServer.dataStatus);
            }
            
            return state;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            zhuCeTextView.setVisibility(View.VISIBLE);
            
            // The switch unboxes the Integer, which doInBackground always sets to a non-null
            // state.
            switch (result) {
            // 注册成功
            case 1:
                // On success the avatar chooser is opened for a result; its RESULT_OK later leads
                // to the main page in onActivityResult.
                startActivityForResult(new Intent(RegisterActivity.this, ChooseAvatarActivity.class), ConstantClass.AVATAR_CHOOSE_PAGE);
                // 这个过渡动画和转到学校学院页面的统一
                overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
                break;

            case 0:
                Toast.makeText(RegisterActivity.this, "用户已存在！", Toast.LENGTH_SHORT).show();
                break;
                
            case 2:
                Toast.makeText(RegisterActivity.this, "注册码错误！", Toast.LENGTH_SHORT).show();
                break;
                
            case 3:
                Toast.makeText(RegisterActivity.this, "服务器连接失败！", Toast.LENGTH_SHORT).show();
                break;
                
            case 4:
                Log.v("注册页面", "保存用户信息时，JSON字符窜读取错误！");
                break;

            default:
                // Any state not listed above is only logged, and no message is shown to the user.
                Log.v("注册页面", "服务器返回的state错误！");
                break;
            }
            
            
        }
        
    }
    
}
