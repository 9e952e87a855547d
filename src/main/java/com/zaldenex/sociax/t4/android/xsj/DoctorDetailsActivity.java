/*
 * Shows a doctor's profile page with follow, chat and booking of a time slot within the next seven
 * days. onCreate reads the stored user group and the doctor id or name from the intent, binds the
 * views and builds the seven day labels from the device calendar. It then wires the listeners and
 * fetches the profile on a background thread, and the result comes back through the handler to the
 * main thread. The handler fills in the profile, dims days that have no slots, selects the first
 * day that has slots and draws that day's slot buttons. A tapped slot stores selectTime and
 * selectId, which the submit button copies into the model it passes to OrderDoctorActivity, while
 * a broadcast receiver keeps the follow label and isFollow in step.
 */
package com.zaldenex.sociax.t4.android.xsj;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaldenex.sociax.android.R;
import com.zaldenex.sociax.api.Api;
import com.zaldenex.sociax.t4.android.Thinksns;
import com.zaldenex.sociax.t4.android.ThinksnsAbscractActivity;
import com.zaldenex.sociax.t4.android.function.FunctionChangeFollow;
import com.zaldenex.sociax.t4.android.popupwindow.PopupWindowWeiboMore;
import com.zaldenex.sociax.t4.android.video.ToastUtils;
import com.zaldenex.sociax.t4.component.GlideCircleTransform;
import com.zaldenex.sociax.t4.exception.ApiException;
import com.zaldenex.sociax.t4.model.ModelMain;
import com.zaldenex.sociax.t4.model.ModelMainOrderTime;
import com.zaldenex.sociax.t4.model.ModelSearchUser;
import com.zaldenex.sociax.t4.model.ModelWeibo;
import com.zaldenex.sociax.t4.unit.UnitSociax;
import com.zaldenex.tschat.chat.TSChatManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements OnClickListener for the seven day cells only; the handler registers the activity on
 * them once the profile has loaded.
 */
public class DoctorDetailsActivity extends ThinksnsAbscractActivity implements View.OnClickListener{
    private TextView details_follow;
    private ImageView details_bg;
    private ImageView details_header;
    private TextView details_uname;
    private TextView details_subjct;
    private TextView details_doctor;
    private TextView details_year;
    private TextView job_background;
    /**
     * Weekday labels for the seven day cells, in day order, with index 0 being today.
     */
    private TextView week_1,week_2,week_3,week_4,week_5,week_6,week_7;
    /**
     * Day-of-month labels that sit under the weekday labels, filled from the times list.
     */
    private TextView week_1_data,week_2_data,week_3_data,week_4_data,week_5_data,week_6_data,week_7_data;
    /**
     * Clickable day cells; the pre-draw listener keeps them square and onClick handles taps on
     * them.
     */
    private LinearLayout week_1_ll,week_2_ll,week_3_ll,week_4_ll,week_5_ll,week_6_ll,week_7_ll;
    /**
     * Two rows that hold the slot buttons for the selected day; setButtonView puts slot positions
     * 0 to 3 in the first row and the rest in the second.
     */
    private LinearLayout time_select_ll,time_select_ll_two;
    /**
     * Indicators under the day cells; the visible one marks the selected day, and onClick uses
     * that visibility to ignore a tap on the day already shown.
     */
    private ImageView sanjiao1,sanjiao2,sanjiao3,sanjiao4,sanjiao5,sanjiao6,sanjiao7;
    private ImageView tv_title_left;
    /**
     * Taken from the intent extras; the profile is only requested when at least one of them is
     * non-null.
     */
    private String doctor_id,doctor_name;
    /**
     * Stays null until the handler receives the profile, so the follow and chat listeners check it
     * before use.
     */
    private ModelMain model;
    /**
     * "1" marks the doctor as followed; it is set from the profile and the follow broadcast and is
     * handed to FunctionChangeFollow on each follow tap.
     */
    private String isFollow = "0";
    private Button bt_submit,bt_chat;
    /**
     * An empty string means no slot is chosen; submit needs both set, and choosing another day
     * clears both.
     */
    private String selectTime="",selectId="";
    /**
     * Seven two-digit day-of-month strings built by initTime, where index i is today plus i days.
     */
    private List<String> times;
    /**
     * Seven weekday labels that run parallel to times.
     */
    private List<String> weeks;
    /**
     * Created on the first tap of the title's right button and reused after that.
     */
    private PopupWindowWeiboMore popup;
    /**
     * Holds the same label views as week_1..week_7 in day order, so the handler can label them by
     * index in a loop.
     */
    private List<TextView> weektexts;
    private List<TextView> weektextdatas;
    private TextView tv_good_at,open_tv;
    private int lineCount;
    /**
     * Measured width of the first day cell, reused as the height of every cell.
     */
    private int width;
    private LinearLayout bottom_bt;
    private ScrollView main_scroll;
    /**
     * Parsed user group, -1 when nothing is stored; 3 swaps booking and chat for a tip dialog, and
     * 5 hides the bottom button bar.
     */
    private int authority;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        // Read before initView, because initView checks the value to decide whether to hide the
        // bottom bar.
        authority = getAuthority();
        initIntentData();
        initView();
        // Fills weeks and times before any profile result can reach the handler, which indexes
        // both lists.
        initTime();
        initListener();
        // With neither extra present no request is made and the page keeps its layout defaults.
        if (doctor_id != null || doctor_name != null) {
            initData();
        }
    }

    private void initListener() {
        // Squares the day cells before each draw by setting their height to the measured width of
        // the first cell. For example, a width of 120 px gives each cell a height of 120 px. The
        // listener is never removed and returns true, so drawing goes on every frame.
        ViewTreeObserver vto = week_1_ll.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                width = week_1_ll.getMeasuredWidth();
                // One params object is taken from the first cell and set on all seven, so they
                // share the same height value.
                LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) week_1_ll.getLayoutParams();
                lps.height = width;
                week_1_ll.setLayoutParams(lps);
                week_2_ll.setLayoutParams(lps);
                week_3_ll.setLayoutParams(lps);
                week_4_ll.setLayoutParams(lps);
                week_5_ll.setLayoutParams(lps);
                week_6_ll.setLayoutParams(lps);
                week_7_ll.setLayoutParams(lps);
                return true;
            }
        });

        tv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        details_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the profile loads do nothing. The uid string is parsed with
                // Integer.valueOf, and the current isFollow tells FunctionChangeFollow which way
                // to change the follow; the label itself is updated by the receiver further down.
                if (model != null){
                    ModelSearchUser modeluser = new ModelSearchUser();
                    modeluser.setUid(Integer.valueOf(model.getUid()));
                    modeluser.setFollowing(isFollow);
                    FunctionChangeFollow fcChangeFollow = new FunctionChangeFollow(DoctorDetailsActivity.this, modeluser, v);
                    fcChangeFollow.changeListFollow();
                }
            }
        });
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Group 3 sees the tip dialog instead of starting a booking.
                if (authority == 3){
                    showTipDialog();
                }else{
                    // Both the time and the slot id must be chosen. They are written into the
                    // model along with the check flag, and the whole model is sent serialized
                    // under the key "order"; replaceExtras leaves the intent with only this
                    // bundle.
                    if (!"".equals(selectTime) && !"".equals(selectId)){
                        model.setSelectTime(selectTime);
                        model.setSelectId(selectId);
                        model.setIsCheck(true);
                        Intent intent = new Intent(DoctorDetailsActivity.this,OrderDoctorActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order",model);
                        intent.replaceExtras(bundle);
                        startActivity(intent);
                    }else {
                        ToastUtils.showToast("请选择预约时间");
                        // When nothing is chosen, a toast is shown and the page scrolls to a fixed
                        // offset of 343 dp, converted to pixels for the screen density.
                        int y = UnitSociax.dip2px(DoctorDetailsActivity.this,343);
                        main_scroll.smoothScrollTo(0,y);
                    }
                }
            }
        });
        bt_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Follows the same group 3 rule as booking; otherwise it opens a one-to-one chat
                // using the doctor's uid, name and avatar URL, but only once the model has loaded.
                if (authority == 3){
                    showTipDialog();
                }else if (model != null){
                    TSChatManager.createSingleChat(DoctorDetailsActivity.this,
                            Integer.valueOf(model.getUid()),model.getUname(),model.getHead_image().getTitle());

                }
            }
        });
        open_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches by comparing the current label text. Expanding allows up to 20 lines,
                // and collapsing fixes the text at exactly 5 lines.
                if ("展开".equals(open_tv.getText())){
                    job_background.setMaxLines(20);
                    open_tv.setText("收起");
                }else{
                    job_background.setLines(5);
                    open_tv.setText("展开");
                }
            }
        });
        ViewTreeObserver vto1 = job_background.getViewTreeObserver();
        vto1.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs before every draw and shows the expand toggle once the background text
                // wraps past 4 lines; nothing here hides it again.
                lineCount = job_background.getLineCount();
                if (lineCount > 4){
                    open_tv.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
    }

    /**
     * Builds a cancellable dialog from the dialog_cancel layout. Both buttons only dismiss it, and
     * a tap outside also closes it.
     */
    private void showTipDialog() {
        final Dialog dialog_ok_cancle=new Dialog(this, R.style.info_dialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_cancel, null);
        dialog_ok_cancle.setContentView(contentView);
        dialog_ok_cancle.setCanceledOnTouchOutside(true);
        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.hello));
        TextView tv_des = (TextView) contentView.findViewById(R.id.tv_des);
        tv_des.setText(getString(R.string.appointment_for_user_cannot_date));
        Button bt_positive = (Button) contentView.findViewById(R.id.bt_positive);
        bt_positive.setText(getString(R.string.go_for_a_look));
        Button bt_negative = (Button) contentView.findViewById(R.id.bt_negative);
        bt_negative.setText(getString(R.string.konw));

        contentView.findViewById(R.id.bt_negative).setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                dialog_ok_cancle.dismiss();
            }
        });
        contentView.findViewById(R.id.bt_positive).setOnClickListener(new View.OnClickListener() {//确认
            @Override
            public void onClick(View v) {
                dialog_ok_cancle.dismiss();
            }
        });
        dialog_ok_cancle.show();
    }

    /**
     * Builds the labels for today plus the next six days from the device clock. For example, if
     * today is Friday the 30th of a 31-day month, i=0 gives "30" with Friday and i=2 gives "01"
     * with Sunday, because Calendar.add rolls over the month.
     */
    private void initTime() {
        times = new ArrayList<>();
        weeks = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // A fresh Calendar is used on each pass, so each offset is counted from now and does
            // not build on the previous one.
            Calendar rightNow = Calendar.getInstance();
            SimpleDateFormat sim = new SimpleDateFormat("dd");
            rightNow.add(Calendar.DATE,i);//日期加i天
            String time = sim.format(rightNow.getTime());
            int number = rightNow.get(Calendar.DAY_OF_WEEK);
            // Index 0 is empty because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
            String[] str = {"", "周日", "周一", "周二", "周三", "周四", "周五", "周六"};
            System.out.println(str[number]);

            times.add(time);
            weeks.add(str[number]);
        }
    }

    /**
     * Binds every view, collects the day labels into lists in day order, applies the group 5 rule
     * and wires the title's right button.
     */
    private void initView() {
        details_bg = (ImageView) findViewById(R.id.details_bg);
        details_header = (ImageView) findViewById(R.id.details_header);
        details_uname = (TextView) findViewById(R.id.details_uname);
        details_subjct = (TextView) findViewById(R.id.details_subjct);
        details_doctor = (TextView) findViewById(R.id.details_doctor);
        details_year = (TextView) findViewById(R.id.details_year);
        job_background = (TextView) findViewById(R.id.job_background);
        time_select_ll = (LinearLayout) findViewById(R.id.time_select_ll);
        time_select_ll_two = (LinearLayout) findViewById(R.id.time_select_ll_two);
        tv_good_at = (TextView) findViewById(R.id.tv_good_at);
        tv_title_left = (ImageView) findViewById(R.id.tv_title_left);
        details_follow = (TextView) findViewById(R.id.details_follow);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_chat = (Button) findViewById(R.id.bt_chat);
        open_tv = (TextView) findViewById(R.id.open_tv);
        bottom_bt = (LinearLayout) findViewById(R.id.bottom_bt);
        main_scroll = (ScrollView) findViewById(R.id.main_scroll);

        week_1_ll = (LinearLayout) findViewById(R.id.week_1_ll);
        week_2_ll = (LinearLayout) findViewById(R.id.week_2_ll);
        week_3_ll = (LinearLayout) findViewById(R.id.week_3_ll);
        week_4_ll = (LinearLayout) findViewById(R.id.week_4_ll);
        week_5_ll = (LinearLayout) findViewById(R.id.week_5_ll);
        week_6_ll = (LinearLayout) findViewById(R.id.week_6_ll);
        week_7_ll = (LinearLayout) findViewById(R.id.week_7_ll);

        week_1 = (TextView) findViewById(R.id.week_1);
        week_2 = (TextView) findViewById(R.id.week_2);
        week_3 = (TextView) findViewById(R.id.week_3);
        week_4 = (TextView) findViewById(R.id.week_4);
        week_5 = (TextView) findViewById(R.id.week_5);
        week_6 = (TextView) findViewById(R.id.week_6);
        week_7 = (TextView) findViewById(R.id.week_7);

        week_1_data = (TextView) findViewById(R.id.week_1_data);
        week_2_data = (TextView) findViewById(R.id.week_2_data);
        week_3_data = (TextView) findViewById(R.id.week_3_data);
        week_4_data = (TextView) findViewById(R.id.week_4_data);
        week_5_data = (TextView) findViewById(R.id.week_5_data);
        week_6_data = (TextView) findViewById(R.id.week_6_data);
        week_7_data = (TextView) findViewById(R.id.week_7_data);

        sanjiao1 = (ImageView) findViewById(R.id.sanjiao1);
        sanjiao2 = (ImageView) findViewById(R.id.sanjiao2);
        sanjiao3 = (ImageView) findViewById(R.id.sanjiao3);
        sanjiao4 = (ImageView) findViewById(R.id.sanjiao4);
        sanjiao5 = (ImageView) findViewById(R.id.sanjiao5);
        sanjiao6 = (ImageView) findViewById(R.id.sanjiao6);
        sanjiao7 = (ImageView) findViewById(R.id.sanjiao7);

        weektexts = new ArrayList<TextView>();
        weektexts.add(week_1);
        weektexts.add(week_2);
        weektexts.add(week_3);
        weektexts.add(week_4);
        weektexts.add(week_5);
        weektexts.add(week_6);
        weektexts.add(week_7);

        weektextdatas = new ArrayList<TextView>();
        weektextdatas.add(week_1_data);
        weektextdatas.add(week_2_data);
        weektextdatas.add(week_3_data);
        weektextdatas.add(week_4_data);
        weektextdatas.add(week_5_data);
        weektextdatas.add(week_6_data);
        weektextdatas.add(week_7_data);
        // Group 5 cannot reach either the submit button or the chat button.
        if (authority == 5){
            bottom_bt.setVisibility(View.GONE);
        }

        findViewById(R.id.tv_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the bottom bar. On its first use it gets an empty
                // ModelWeibo and has its collect and transport entries hidden; after that the same
                // instance is shown again.
                if (popup == null) {
                    popup = new PopupWindowWeiboMore(DoctorDetailsActivity.this, new ModelWeibo());
                    popup.showBottom(bottom_bt);
                    popup.hideCollect();
                    popup.hideTransport();
                } else {
                    popup.showBottom(bottom_bt);
                }
            }
        });
    }

    /**
     * The network call runs off the main thread, and the result comes back through the handler. On
     * ApiException the dialog is dismissed and the error shown, and the page stays unfilled.
     */
    private void initData() {
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The message carries DETAILS_DATA and the API result, and the handler's
                    // switch keys on that code.
                    Message msg = new Message();
                    msg.what = DETAILS_DATA;
                    msg.obj = new Api.CheckinApi().doctorInfo(doctor_id, doctor_name);
                    handler.sendMessage(msg);
                } catch (final ApiException e) {
                    e.printStackTrace();
                    // The error is posted back to the handler's thread so that the dialog and the
                    // toast are touched on the thread that created them.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            ToastUtils.showToast(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private void initIntentData() {
        // Either extra may be missing and is then null; onCreate needs at least one of them to
        // load.
        doctor_id = getIntent().getStringExtra("doctor_id");
        doctor_name = getIntent().getStringExtra("doctor_name");
    }

    /**
     * Message code for a profile result; it is the only code the handler acts on.
     */
    private static final int DETAILS_DATA = 0x9B;

    /**
     * Created with no Looper argument during activity construction, so it runs its messages on the
     * thread that built the activity.
     */
    Handler handler = new Handler() {
        // 重写消息处理函数
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DETAILS_DATA:
                    dialog.dismiss();
                    model = (ModelMain) msg.obj;
                    // The day cells get their listener only now, so onClick never runs before
                    // model holds a profile.
                    week_1_ll.setOnClickListener(DoctorDetailsActivity.this);
                    week_2_ll.setOnClickListener(DoctorDetailsActivity.this);
                    week_3_ll.setOnClickListener(DoctorDetailsActivity.this);
                    week_4_ll.setOnClickListener(DoctorDetailsActivity.this);
                    week_5_ll.setOnClickListener(DoctorDetailsActivity.this);
                    week_6_ll.setOnClickListener(DoctorDetailsActivity.this);
                    week_7_ll.setOnClickListener(DoctorDetailsActivity.this);
                    // The follow state is read through getFollow_status().getHospital_id(), and a
                    // value of "1" switches the label to its followed text.
                    isFollow = model.getFollow_status().getHospital_id();
                    if ("1".equals(isFollow)){
                        details_follow.setText("取消关注");
                    }
                    if (model != null){
                        // The avatar URL loads twice: once cropped to a circle for the header, and
                        // once full size into the background with the default drawable used while
                        // loading and on error.
                        if (model.getHead_image().getTitle() != null) {
                            setHeader(details_header, model.getHead_image().getTitle());
                            Glide.with(Thinksns.getContext())
                                    .load(model.getHead_image().getTitle())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .crossFade()
                                    .error(R.drawable.image_loder_defult)
                                    .placeholder(R.drawable.image_loder_defult)
                                    .into(details_bg);
                        }
                        details_uname.setText(model.getUname());
                        details_subjct.setText(model.getHdepartment().getTitle());
                        details_doctor.setText(model.getDoctor_title());
                        details_year.setText(model.getExperience()+"经验");
                        job_background.setText(model.getCareer_background());
                        tv_good_at.setText(model.getGood_at());
                        // Labels all seven cells with the weekday and day number from initTime,
                        // then relabels index 0 as today.
                        for (int i = 0 ;i<7;i++) {
                            if (weektexts != null){
                                setWeekTime(weektexts.get(i),i);
                            }
                            if (weektextdatas != null){
                                setWeekTimeData(weektextdatas.get(i),i);
                            }
                        }
                        week_1.setText("今天");
                        // Dims the days that have no slots before one is picked, so the
                        // auto-selection below only highlights a day with slots.
                        initTimeData();
                        // Picks the first day that has slots. For example, with lists [[], [], [a,
                        // b], …], i=2 is highlighted and its two slots are drawn, then the loop
                        // stops. It reads indexes 0 to 6, so a non-empty server list must hold at
                        // least seven days.
                        if (model.getLists().getList() != null && model.getLists().getList().size() > 0) {
                            for (int i = 0 ; i < 7; i ++){//表示每天的数据
                                List<ModelMainOrderTime> day = model.getLists().getList().get(i);
                                System.out.println("------day------" + day.toString());
                                if (day.size() > 0){
                                    initbackground(i);
                                    setButtonView(day);
                                    break;
                                }else{
                                    // 表示7天都无数据
                                    if (i == 6 && day.size() == 0){
                                        TextView tv = new TextView(DoctorDetailsActivity.this);
                                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        lp.setMargins(40,0,0,0);
                                        tv.setLayoutParams(lp);
                                        tv.setTextColor(getResources().getColor(R.color.white));
                                        tv.setAlpha(0.5f);
                                        tv.setTextSize(18);
                                        tv.setText("抱歉,暂无可预约时间");
                                        time_select_ll_two.addView(tv);
                                    }
                                }
                            }
                        }else{
                            // With no day lists at all, the same notice goes into the second slot
                            // row.
                            TextView tv = new TextView(DoctorDetailsActivity.this);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(40,0,0,0);
                            tv.setLayoutParams(lp);
                            tv.setTextColor(getResources().getColor(R.color.white));
                            tv.setAlpha(0.5f);
                            tv.setTextSize(18);
                            tv.setText("抱歉,暂无可预约时间");
                            time_select_ll_two.addView(tv);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 用来接收：取消关注、关注 的消息
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            if ("关注成功".equals(msg)){
                details_follow.setText("取消关注");
                isFollow = "1";
            }else{
                details_follow.setText("+关注");
                isFollow = "0";
            }

        }
    };

    /**
     * Clears both slot rows, which also removes any no-slots notice, then adds one button per slot
     * that has a non-null timestamp. Placement uses the slot's position in the list, not the
     * number of buttons made, so with six slots positions 0 to 3 go in the first row and 4 to 5 in
     * the second.
     */
    public void setButtonView(List<ModelMainOrderTime> day){
        time_select_ll_two.removeAllViews();
        time_select_ll.removeAllViews();
        // Shared by every button made in this call, so a tap can restyle all of this day's
        // buttons.
        final List<TextView> listtext = new ArrayList<>();
        if (model.getLists() != null && model.getLists().getList() != null && model.getLists().getList().size() > 0) {
            for (int i = 0; i < day.size(); i++) {
                if (day.get(i).getTimestamp() != null) {
                    final String timestamp = day.get(i).getTimestamp();
                    final String week_time_id = day.get(i).getWeek_time_id();
                    final TextView button = new TextView(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(40,0,0,0);
                    button.setLayoutParams(lp);
                    button.setGravity(Gravity.CENTER);
                    button.setText(changeTime(day.get(i).getTimestamp()));
                    button.setBackgroundResource(R.drawable.roundbackground_blue_132_button);
                    button.setTextColor(getResources().getColor(R.color.bg_time_select));
                    button.setTag(timestamp);
                    button.setTextSize(17);
                    button.setPadding(30,10,30,10);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With nothing chosen the tapped button is simply highlighted.
                            // Otherwise every button of this day is first reset to the unselected
                            // style, so only one stays highlighted. onClick clears selectTime
                            // before it rebuilds a day, so the first tap on a new day takes the
                            // short path.
                            if ("".equals(selectTime)) {
                                button.setBackgroundResource(R.drawable.roundbackground_blue_84_button);
                                button.setTextColor(getResources().getColor(R.color.white));
                                selectTime = timestamp;
                                selectId = week_time_id;
                            } else {
                                for (int i = 0; i < listtext.size(); i++) {
                                    TextView textView = listtext.get(i);
                                    textView.setBackgroundResource(R.drawable.roundbackground_blue_132_button);
                                    textView.setTextColor(getResources().getColor(R.color.bg_time_select));
                                }
                                button.setBackgroundResource(R.drawable.roundbackground_blue_84_button);
                                button.setTextColor(getResources().getColor(R.color.white));
                                selectTime = timestamp;
                                selectId = week_time_id;
                            }
                        }
                    });
                    listtext.add(button);
                    // Positions 0 to 3 go in the first row and later positions in the second.
                    if (i > 3) {
                        time_select_ll_two.addView(button);
                    } else {
                        time_select_ll.addView(button);
                    }
                }
            }
        }
    }
    /**
     * Treats the string as seconds since the epoch, multiplies it by 1000 to get milliseconds and
     * formats it as 24-hour time in the device's time zone. For example, "3600" in a UTC zone
     * gives "01:00". A non-numeric value throws NumberFormatException.
     */
    private String changeTime(String time) {
        SimpleDateFormat sim = new SimpleDateFormat("HH:mm");
        return sim.format(new Date(Long.valueOf(time) * 1000L));
    }
    /**
     * Loads the URL into the view with a circular crop, caching both the source and the
     * transformed result.
     */
    private void setHeader(ImageView v, String url) {
        Glide.with(Thinksns.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideCircleTransform(this))
                .crossFade()
                .into(v);
    }

    /**
     * i must be between 0 and 6 and initTime must already have run; setWeekTimeData below follows
     * the same rule for times.
     */
    private void setWeekTime(TextView v ,int i) {
        v.setText(weeks.get(i));
    }
    private void setWeekTimeData(TextView v ,int i) {
        v.setText(times.get(i));
    }

    @Override
    public String getTitleCenter() {
        title.setCenterText("专家主页");
        title.addLeftButton();
        return "专家主页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.doctor_details;
    }

    /**
     * Each case follows one pattern for day index 0 to 6. The tap is handled only if that day has
     * slots and its indicator is hidden, which means it is not the selected day. All cells are
     * then reset, empty days are dimmed again, the choice is cleared, the day's slots are rebuilt
     * and the cell is highlighted. That order lets the highlight win over the reset. For example,
     * tapping the third cell while the first is selected shows the slots at index 2.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.week_1_ll://0
                if (model.getLists().getList().get(0).size() > 0) {
                    if (sanjiao1.getVisibility() != View.VISIBLE) {
                        changeViewBackground();
                        initTimeData();
                        selectTime = "";
                        selectId = "";
                        setButtonView(model.getLists().getList().get(0));
                        initbackground(0);
                    }
                }
                break;
            case R.id.week_2_ll:
                if (model.getLists().getList().get(1).size() > 0) {
                    if (sanjiao2.getVisibility() != View.VISIBLE) {
                        changeViewBackground();
                        initTimeData();
                        selectTime = "";
                        selectId = "";
                        setButtonView(model.getLists().getList().get(1));
                        initbackground(1);
                    }
                }
                break;
            case R.id.week_3_ll:
                if (model.getLists().getList().get(2).size() > 0) {
                    if (sanjiao3.getVisibility() != View.VISIBLE) {
                        changeViewBackground();
                        initTimeData();
                        selectTime = "";
                        selectId = "";
                        setButtonView(model.getLists().getList().get(2));
                        initbackground(2);
                    }
                }
                break;
            case R.id.week_4_ll:
                if (model.getLists().getList().get(3).size() > 0) {
                    if (sanjiao4.getVisibility() != View.VISIBLE) {
                        changeViewBackground();
                        initTimeData();
                        selectTime = "";
                        selectId = "";
                        setButtonView(model.getLists().getList().get(3));
                        initbackground(3);
                    }
                }
                break;
            case R.id.week_5_ll:
                if (model.getLists().getList().get(4).size() > 0) {
                    if (sanjiao5.getVisibility() != View.VISIBLE) {
                        changeViewBackground();
                        initTimeData();
                        selectTime = "";
                        selectId = "";
                        setButtonView(model.getLists().getList().get(4));
                        initbackground(4);
                    }
                }
                break;
            case R.id.week_6_ll:
                if (model.getLists().getList().get(5).size() > 0) {
                    if (sanjiao6.getVisibility() != View.VISIBLE) {
                        changeViewBackground();
                        initTimeData();
                        selectTime = "";
                        selectId = "";
                        setButtonView(model.getLists().getList().get(5));
                        initbackground(5);
                    }
                }
                break;
            case R.id.week_7_ll:
                if (model.getLists().getList().get(6).size() > 0) {
                    if (sanjiao7.getVisibility() != View.VISIBLE) {
                        changeViewBackground();
                        initTimeData();
                        selectTime = "";
                        selectId = "";
                        setButtonView(model.getLists().getList().get(6));
                        initbackground(6);
                    }
                }
                break;
        }
    }

    /**
     * Returns all seven cells to a transparent background with hidden indicators and the normal
     * text color. Alpha is not touched, so cells dimmed earlier keep 0.5.
     */
    private void changeViewBackground() {
        week_1_ll.setBackgroundColor(getResources().getColor(R.color.touming));
        week_2_ll.setBackgroundColor(getResources().getColor(R.color.touming));
        week_3_ll.setBackgroundColor(getResources().getColor(R.color.touming));
        week_4_ll.setBackgroundColor(getResources().getColor(R.color.touming));
        week_5_ll.setBackgroundColor(getResources().getColor(R.color.touming));
        week_6_ll.setBackgroundColor(getResources().getColor(R.color.touming));
        week_7_ll.setBackgroundColor(getResources().getColor(R.color.touming));
        sanjiao1.setVisibility(View.INVISIBLE);
        sanjiao2.setVisibility(View.INVISIBLE);
        sanjiao3.setVisibility(View.INVISIBLE);
        sanjiao4.setVisibility(View.INVISIBLE);
        sanjiao5.setVisibility(View.INVISIBLE);
        sanjiao6.setVisibility(View.INVISIBLE);
        sanjiao7.setVisibility(View.INVISIBLE);
        week_1.setTextColor(getResources().getColor(R.color.font_time_select));
        week_2.setTextColor(getResources().getColor(R.color.font_time_select));
        week_3.setTextColor(getResources().getColor(R.color.font_time_select));
        week_4.setTextColor(getResources().getColor(R.color.font_time_select));
        week_5.setTextColor(getResources().getColor(R.color.font_time_select));
        week_6.setTextColor(getResources().getColor(R.color.font_time_select));
        week_7.setTextColor(getResources().getColor(R.color.font_time_select));
        week_1_data.setTextColor(getResources().getColor(R.color.font_time_select));
        week_2_data.setTextColor(getResources().getColor(R.color.font_time_select));
        week_3_data.setTextColor(getResources().getColor(R.color.font_time_select));
        week_4_data.setTextColor(getResources().getColor(R.color.font_time_select));
        week_5_data.setTextColor(getResources().getColor(R.color.font_time_select));
        week_6_data.setTextColor(getResources().getColor(R.color.font_time_select));
        week_7_data.setTextColor(getResources().getColor(R.color.font_time_select));
    }

    /**
     * For each day index that exists in the list and has no slots, makes the cell transparent and
     * its text white at half opacity. The size checks before each get mean a shorter list only
     * dims the days it holds.
     */
    private void initTimeData() {
        if (model.getLists().getList() != null && model.getLists().getList().size() > 0) {
            if (model.getLists().getList().get(0).size() == 0) {
                week_1_ll.setBackgroundColor(getResources().getColor(R.color.touming));
                sanjiao1.setVisibility(View.INVISIBLE);
                week_1.setTextColor(getResources().getColor(R.color.white));
                week_1_data.setTextColor(getResources().getColor(R.color.white));
                week_1.setAlpha(0.5f);
                week_1_data.setAlpha(0.5f);
            }
            if (model.getLists().getList().size() > 1) {
                if (model.getLists().getList().get(1).size() == 0) {
                    week_2_ll.setBackgroundColor(getResources().getColor(R.color.touming));
                    sanjiao1.setVisibility(View.INVISIBLE);
                    week_2.setTextColor(getResources().getColor(R.color.white));
                    week_2_data.setTextColor(getResources().getColor(R.color.white));
                    week_2.setAlpha(0.5f);
                    week_2_data.setAlpha(0.5f);
                }
            }
            if (model.getLists().getList().size() > 2) {
                if (model.getLists().getList().get(2).size() == 0) {
                    week_3_ll.setBackgroundColor(getResources().getColor(R.color.touming));
                    sanjiao1.setVisibility(View.INVISIBLE);
                    week_3.setTextColor(getResources().getColor(R.color.white));
                    week_3_data.setTextColor(getResources().getColor(R.color.white));
                    week_3.setAlpha(0.5f);
                    week_3_data.setAlpha(0.5f);
                }
            }
            if (model.getLists().getList().size() > 3) {
                if (model.getLists().getList().get(3).size() == 0) {
                    week_4_ll.setBackgroundColor(getResources().getColor(R.color.touming));
                    sanjiao1.setVisibility(View.INVISIBLE);
                    week_4.setTextColor(getResources().getColor(R.color.white));
                    week_4_data.setTextColor(getResources().getColor(R.color.white));
                    week_4.setAlpha(0.5f);
                    week_4_data.setAlpha(0.5f);
                }
            }
            if (model.getLists().getList().size() > 4) {
                if (model.getLists().getList().get(4).size() == 0) {
                    week_5_ll.setBackgroundColor(getResources().getColor(R.color.touming));
                    sanjiao1.setVisibility(View.INVISIBLE);
                    week_5.setTextColor(getResources().getColor(R.color.white));
                    week_5_data.setTextColor(getResources().getColor(R.color.white));
                    week_5.setAlpha(0.5f);
                    week_5_data.setAlpha(0.5f);
                }
            }
            if (model.getLists().getList().size() > 5) {
                if (model.getLists().getList().get(5).size() == 0) {
                    week_6_ll.setBackgroundColor(getResources().getColor(R.color.touming));
                    sanjiao1.setVisibility(View.INVISIBLE);
                    week_6.setTextColor(getResources().getColor(R.color.white));
                    week_6_data.setTextColor(getResources().getColor(R.color.white));
                    week_6.setAlpha(0.5f);
                    week_6_data.setAlpha(0.5f);
                }
            }
            if (model.getLists().getList().size() > 6) {
                if (model.getLists().getList().get(6).size() == 0) {
                    week_7_ll.setBackgroundColor(getResources().getColor(R.color.touming));
                    sanjiao1.setVisibility(View.INVISIBLE);
                    week_7.setTextColor(getResources().getColor(R.color.white));
                    week_7_data.setTextColor(getResources().getColor(R.color.white));
                    week_7.setAlpha(0.5f);
                    week_7_data.setAlpha(0.5f);
                }
            }
        }

    }

    /**
     * Highlights one cell with the circle drawable, its indicator and the selected text color. A
     * value outside 0 to 6 changes nothing.
     */
    private void initbackground(int i) {
        if (i == 0){
            week_1_ll.setBackgroundResource(R.drawable.bg_circle);
            sanjiao1.setVisibility(View.VISIBLE);
            week_1.setTextColor(getResources().getColor(R.color.bg_time_select));
            week_1_data.setTextColor(getResources().getColor(R.color.bg_time_select));
        }else if (i == 1){
            week_2_ll.setBackgroundResource(R.drawable.bg_circle);
            sanjiao2.setVisibility(View.VISIBLE);
            week_2.setTextColor(getResources().getColor(R.color.bg_time_select));
            week_2_data.setTextColor(getResources().getColor(R.color.bg_time_select));
        }else if (i == 2){
            week_3_ll.setBackgroundResource(R.drawable.bg_circle);
            sanjiao3.setVisibility(View.VISIBLE);
            week_3.setTextColor(getResources().getColor(R.color.bg_time_select));
            week_3_data.setTextColor(getResources().getColor(R.color.bg_time_select));
        }else if (i == 3){
            week_4_ll.setBackgroundResource(R.drawable.bg_circle);
            sanjiao4.setVisibility(View.VISIBLE);
            week_4.setTextColor(getResources().getColor(R.color.bg_time_select));
            week_4_data.setTextColor(getResources().getColor(R.color.bg_time_select));
        }else if (i == 4){
            week_5_ll.setBackgroundResource(R.drawable.bg_circle);
            sanjiao5.setVisibility(View.VISIBLE);
            week_5.setTextColor(getResources().getColor(R.color.bg_time_select));
            week_5_data.setTextColor(getResources().getColor(R.color.bg_time_select));
        }else if (i == 5){
            week_6_ll.setBackgroundResource(R.drawable.bg_circle);
            sanjiao6.setVisibility(View.VISIBLE);
            week_6.setTextColor(getResources().getColor(R.color.bg_time_select));
            week_6_data.setTextColor(getResources().getColor(R.color.bg_time_select));
        }else if (i == 6){
            week_7_ll.setBackgroundResource(R.drawable.bg_circle);
            sanjiao7.setVisibility(View.VISIBLE);
            week_7.setTextColor(getResources().getColor(R.color.bg_time_select));
            week_7_data.setTextColor(getResources().getColor(R.color.bg_time_select));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listens for the "notify_weibo" action that the receiver above handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("notify_weibo");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onStart.
        unregisterReceiver(receiver);
    }

    /**
     * 读取本地保存的用户组，空值按 -1 处理
     */
    private int getAuthority() {
        // A missing key falls back to "-1", and a stored "5" returns 5. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        SharedPreferences sp = getSharedPreferences("group", Activity.MODE_PRIVATE);
        String group = sp.getString("group", "-1");
        if ("".equals(group)){
            group = "-1";
        }
        return Integer.valueOf(group);
    }
}
