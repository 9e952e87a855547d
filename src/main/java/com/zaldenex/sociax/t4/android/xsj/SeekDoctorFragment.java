/*
 * Shows a pull-to-refresh list of doctors, with a header grid of hospital departments and a popup
 * of department chips that filter the list. initView builds the list, header, grid and popup,
 * initIntentData prepares the loading dialog, initListener wires the clicks, and initData starts
 * the first loads. The department list is fetched on a worker thread and passed to the main-thread
 * handler, which fills the grid and builds the chips. A pick in either the grid or the popup
 * stores the department id in selectId, passes it to the adapter and reloads 20 rows. The grid and
 * the popup share the chip list listtext, so their indexes must stay aligned.
 */
package com.zaldenex.sociax.t4.android.xsj;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldenex.sociax.android.R;
import com.zaldenex.sociax.api.Api.CheckinApi;
import com.zaldenex.sociax.t4.adapter.AdapterClassifyGridView;
import com.zaldenex.sociax.t4.adapter.AdapterSeekDoctor;
import com.zaldenex.sociax.t4.adapter.AdapterSeekDoctor.OnDataFinishLinstener;
import com.zaldenex.sociax.t4.android.fragment.FragmentSociax;
import com.zaldenex.sociax.t4.android.video.ToastUtils;
import com.zaldenex.sociax.t4.android.widget.GridViewInListView;
import com.zaldenex.sociax.t4.android.widget.WordWrapView;
import com.zaldenex.sociax.t4.android.widget.dialog.LoadingDialog;
import com.zaldenex.sociax.t4.exception.ApiException;
import com.zaldenex.sociax.t4.exception.DataInvalidException;
import com.zaldenex.sociax.t4.exception.ListAreEmptyException;
import com.zaldenex.sociax.t4.exception.VerifyErrorException;
import com.zaldenex.sociax.t4.model.ListData;
import com.zaldenex.sociax.t4.model.ModelMain;
import com.zaldenex.sociax.t4.model.ModelSubject;
import com.zaldenex.sociax.t4.model.SociaxItem;
import com.zaldenex.sociax.t4.unit.UnitSociax;

import java.util.ArrayList;
import java.util.List;

public class SeekDoctorFragment extends FragmentSociax implements 
		PullToRefreshBase.OnRefreshListener2<ListView>{
	private PullToRefreshListView pull_refresh_list;
	private ImageView img_back;
	private View headerView;
	
	private WordWrapView all_subject;
	private PopupWindow mPopupWindow;
	/**
	 * Starts as "0", the view id given to the "all" chip, so the unfiltered list counts as
	 * selected until a department is picked.
	 */
	private String selectId = "0";
	private RelativeLayout all_subject_rl,main_search_rl;
	
	private GridViewInListView classify_gridview;
	private AdapterClassifyGridView gridviewAdapter;
	/**
	 * Message code for the department result; handleMessage acts only on this value.
	 */
	private static final int SUBJECT = 155;
	private LoadingDialog dialog;
	private int measuredWidthAndState;
	/**
	 * Chips in popup order: index 0 is "all", and index i+1 is the department at grid position i.
	 * It is built by initPopWindowData once the department data arrives.
	 */
	private List<TextView> listtext;
	private LinearLayout header_ll;
	private RelativeLayout rl_title;
	/**
	 * Only a grid pick clears this flag, and nothing sets it back, so the jump in onFinish applies
	 * from the first grid pick on.
	 */
	private boolean isFirst = true;
	@Override
	public void initView() {
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables the pull-down refresh and the pull-up load-more callbacks at the end of the
		// class.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		listView = pull_refresh_list.getRefreshableView();
		listView.setHeaderDividersEnabled(false);//去掉边框
		listView.setDivider(new ColorDrawable(0xffdddddd));
		listView.setDividerHeight(0);
		listView.setHeaderDividersEnabled(false);
		
		
		ListData<SociaxItem> data = new ListData<SociaxItem>();
		// The adapter starts with an empty ListData; rows arrive through loadInitData in initData.
		adapter = new AdapterSeekDoctor(SeekDoctorFragment.this, data);
		listView.setAdapter(adapter);
		
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.seek_doctor_header, null);
		// The header is added as not selectable, so taps on it do not reach the item click
		// listener below.
		listView.addHeaderView(headerView, null, false);
		listView.setHeaderDividersEnabled(false);
		img_back = (ImageView) findViewById(R.id.img_back);
		
		all_subject_rl = (RelativeLayout) findViewById(R.id.all_subject_rl);
		
		classify_gridview = (GridViewInListView) headerView.findViewById(R.id.classify_gridview);
		List<ModelSubject> modelsgrid = new ArrayList<ModelSubject>();
		
		gridviewAdapter = new AdapterClassifyGridView(modelsgrid, getActivity());
		classify_gridview.setAdapter(gridviewAdapter);
		rl_title = (RelativeLayout)findViewById(com.zaldenex.tschat.R.id.rl_title);
		header_ll = (LinearLayout)findViewById(R.id.header_ll);
		main_search_rl = (RelativeLayout)findViewById(R.id.main_search_rl);
		
		TextView tv_center = (TextView)findViewById(R.id.tv_center);
		// getArguments() must not be null here; if "isSearch" is missing, getBoolean returns false
		// and the booking title is shown.
		tv_center.setText(getArguments().getBoolean("isSearch")?"找医生":"预约医生");
		
		// The popup is built here so that all_subject exists before the handler adds chips to it.
		initPopWindow();
		
		
	}

	@Override
	public void initIntentData() {
		// An existing dialog is reused, so calling this again does not create a second one.
		if (dialog == null) {
			dialog = new LoadingDialog(getActivity(), R.layout.view_tips_loading);
		}
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void initListener() {
		pull_refresh_list.setOnRefreshListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				Intent intent = new Intent(getActivity(), DoctorDetailsActivity.class);
				// The row tag must be the ModelMain that the adapter stored; the doctor id and
				// name are taken from it for the detail screen.
				ModelMain model = (ModelMain) view.getTag();
				intent.putExtra("doctor_id", model.getDoctor_id());
				intent.putExtra("doctor_name", model.getDoctor_name());
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// show the subject bar once the header scrolls under the title
				int top = headerView.getBottom();
				// Example: if the title bottom is at 150px, the bar shows once the header bottom
				// rises above 120px and hides again when it drops back.
				if (top  < (rl_title.getBottom() - 30)) {
					all_subject_rl.setVisibility(View.VISIBLE);
				} else {
					all_subject_rl.setVisibility(View.GONE);
				}
			}
		});
		
		img_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		all_subject_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup opens anchored at the subject bar, with no offset.
				showPop(all_subject_rl, 0, 0);
			}
		});
		classify_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// the popup list starts with the "all" entry, so shift by one
				TextView tv = listtext.get(position+1);
				// Every chip is first reset to the unselected style, then the one that matches the
				// grid cell is highlighted.
				for (int i=0; i<listtext.size(); i++) {
					TextView text = listtext.get(i);
					text.setBackgroundResource(R.drawable.roundbackground_blue_78_button);
					text.setTextColor(getResources().getColor(
							R.color.smallFont));
				}
	
				tv.setBackgroundResource(R.drawable.roundbackground_blue_22_button);
				tv.setTextColor(getResources().getColor(
						R.color.white));
				// The chip's view id holds the department id, so a department "12" gives a chip id
				// of 12 and selectId "12". Unlike the popup, a grid pick reloads even if that
				// department is already selected.
				selectId = tv.getId()+"";
				((AdapterSeekDoctor)adapter).setHdepartment_id(selectId);
				try {
					// After a grid pick the flag is false, and onFinish moves the list to position 2.
					isFirst = false;
					// The popup is dismissed only if refreshNew does not throw; each exception is
					// only logged.
					adapter.refreshNew(20);
					mPopupWindow.dismiss();
				} catch (VerifyErrorException e) {
					e.printStackTrace();
				} catch (ApiException e) {
					e.printStackTrace();
				} catch (ListAreEmptyException e) {
					e.printStackTrace();
				} catch (DataInvalidException e) {
					e.printStackTrace();
				}
			}
		});
		main_search_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchDoctorActivity.class);
				getActivity().startActivity(intent);
			}
		});
		((AdapterSeekDoctor)adapter).setOnDataFinishLinstener(new OnDataFinishLinstener() {
			
			@Override
			public void onFinish() {
				// Once a grid pick has cleared isFirst, every later onFinish call moves the list
				// to position 2.
				if(!isFirst){
					listView.setSelection(2);
				}
			}
		});
		
	}

	@Override
	public void initData() {
		// initSubjectData calls dialog.show(), so the dialog must already exist from initIntentData.
		initSubjectData();
		// The doctor list loads at the same time as the department fetch and does not wait for it.
		adapter.loadInitData();
	}

	private void initPopWindowData(List<ModelSubject> obj){
		// The "all" entry has no department id; it is recognized below by its title and gets view
		// id 0.
		ModelSubject allmodel = new ModelSubject();
		allmodel.setTitle("全部");
		List<ModelSubject> newobj = new ArrayList<ModelSubject>();
		newobj.addAll(obj);
		// Putting "all" at index 0 shifts each department chip one place after its grid position.
		newobj.add(0,allmodel);
		listtext = new ArrayList<TextView>();
		for (int i=0; i<newobj.size(); i++) {
			final TextView bt = new TextView(getActivity());
			bt.setText(newobj.get(i).getTitle());
			bt.setTextSize(14);
			bt.setGravity(Gravity.CENTER);
			if("全部".equals(newobj.get(i).getTitle())){
				bt.setBackgroundResource(R.drawable.roundbackground_blue_22_button);
				bt.setTextColor(getResources().getColor(
						R.color.white));
				bt.setId(0);
			}else{
				bt.setBackgroundResource(R.drawable.roundbackground_blue_78_button);
				bt.setTextColor(getResources().getColor(
						R.color.smallFont));
				// The view id carries the department id, and selectId is later read back from
				// it; a non-numeric id makes Integer.valueOf throw NumberFormatException.
				bt.setId(Integer.valueOf(newobj.get(i).getHdepartment_id()));
			}
			
			// 20dp is converted to pixels for the padding and the side margins; the vertical
			// margins are 10 raw pixels.
			int spacing = UnitSociax.dip2px(getActivity(), 20);
			bt.setPadding(spacing, spacing, spacing, spacing);
			LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
			lp.setMargins(spacing, 10, spacing, 10); 
			bt.setLayoutParams(lp);
			listtext.add(bt);
			bt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for (int i=0; i<listtext.size(); i++) {
						TextView tv = listtext.get(i);
						tv.setBackgroundResource(R.drawable.roundbackground_blue_78_button);
						tv.setTextColor(getResources().getColor(
								R.color.smallFont));
					}
					// The tapped chip's padding drops to 5px on all sides when it becomes
					// selected.
					bt.setPadding(5, 5, 5, 5);
					bt.setBackgroundResource(R.drawable.roundbackground_blue_22_button);
					bt.setTextColor(getResources().getColor(
							R.color.white));
					// Tapping the chip that is already selected only restyles it; the list is not
					// reloaded and the popup stays open.
					if(!selectId.equals(bt.getId()+"")){
						selectId = bt.getId()+"";
						((AdapterSeekDoctor)adapter).setHdepartment_id(selectId);
						try {
							adapter.refreshNew(20);
							mPopupWindow.dismiss();
						} catch (VerifyErrorException e) {
							e.printStackTrace();
						} catch (ApiException e) {
							e.printStackTrace();
						} catch (ListAreEmptyException e) {
							e.printStackTrace();
						} catch (DataInvalidException e) {
							e.printStackTrace();
						}
					}
				}
			});
			all_subject.addView(bt);
		}
	}
	
	@Override
	public PullToRefreshListView getPullRefreshView() {
		return pull_refresh_list;
	}
	
	/**
	 * Touches views and the dialog, so results reach it from the worker thread in initSubjectData by
	 * message.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUBJECT:
				@SuppressWarnings("unchecked")
				List<ModelSubject> obj = (List<ModelSubject>) msg.obj;
				// The dialog closes whatever the result; a null or empty list leaves the grid and
				// the popup without entries.
				dialog.dismiss();
				if(obj!=null && obj.size()>0){
					gridviewAdapter.setModels(obj);
					gridviewAdapter.notifyDataSetChanged();
					initPopWindowData(obj);
				}
				break;
			default:
				break;
			}
		};
	};
	
	private void initSubjectData() {
		dialog.show();
		// hdepartments() makes a blocking call, so it runs on a new thread, and its result goes
		// back through handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Message msg = new Message();
					msg.what = SUBJECT;
					// The handler casts msg.obj to List<ModelSubject>, so this call must return
					// that type.
					msg.obj = new CheckinApi().hdepartments();
					handler.sendMessage(msg);
				} catch (final ApiException e) {
					e.printStackTrace();
					// On failure, the dialog is closed and the error text is shown on the
					// handler's thread, the same thread that handles the success message.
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

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// 下拉刷新
		if (adapter != null)
			adapter.doRefreshHeader();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// 加载更多
		if (adapter != null)
			adapter.doRefreshFooter();
	}

	
	@Override
	public int getLayoutId() {
		return R.layout.seek_doctor;
	}
	
	private void initPopWindow() {
		View popView = LayoutInflater.from(getActivity()).inflate(
				R.layout.subject_popupwindow, null);
		popView.findViewById(R.id.ll_contanier).setOnClickListener(
				new OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		// The popup fills the screen and is focusable; a tap on the ll_contanier view inside it
		// dismisses it.
		mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// PopupWindow needs a background so that outside touches and the back key can dismiss it
		// on older Android versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			// 在dismiss中恢复透明度
			public void onDismiss() {
				// Every dismissal resets the window alpha to fully opaque.
				setWindowAlpha(1f);
			}
		});
		
		initPopWidget(popView);
	}
	
	
	private void initPopWidget(View popView) {
		all_subject = (WordWrapView) popView.findViewById(R.id.all_subject);
	}
	
	@TargetApi(19)
	public void showPop(View parent, int x, int y) {
		// Showing as a drop-down with a gravity argument needs API 19, which the annotation
		// declares.
		mPopupWindow.showAsDropDown(parent, x, y, Gravity.CENTER);
		// 使其聚集
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// update() applies the focus and outside-touch settings to the popup that is already
		// showing.
		mPopupWindow.update();
	}
	
	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams params = getActivity().getWindow()
				.getAttributes();
		params.alpha = alpha;// 设置透明度
		// The changed attributes take effect only once they are set back on the activity window.
		getActivity().getWindow().setAttributes(params);
	}
	
}
