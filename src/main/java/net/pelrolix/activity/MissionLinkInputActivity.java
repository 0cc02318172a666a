/*
 * Lets the user browse pages in a WebView, give the current page a title and collect it into a
 * list of MyLink entries that is handed back to the calling screen. The caller may pass a starting
 * list under EXISTING_LIST. The footer button returns the edited list under RESULT_KEY with
 * RESULT_OK, and the cancel button returns RESULT_CANCELED. The URL bar either loads a typed
 * address or runs a Google search, and the WebViewClient copies each finished page's URL into the
 * bar and the header. Previewing a file entry downloads it through the DownloadFiles screen if it
 * is not already in the public Downloads folder, then opens it through FileProvider, with
 * Save_Path and File_Name carrying the target between the click, onActivityResult and
 * showDownloadFile.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;

import java.io.File;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.item.MyLink;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

public class MissionLinkInputActivity extends Activity implements OnClickListener {
	/**
	 * Extra key under which the final list is returned; it holds the whole ArrayList of MyLink,
	 * not a single URL.
	 */
	public static final String RESULT_KEY = "url";
	/**
	 * Extra key a caller uses to pre-fill the list; when it is absent the screen starts with an
	 * empty list.
	 */
	public static final String EXISTING_LIST = "existing list";

	WebView mWebView;
	Button btn_link_input_confirm;
	RelativeLayout rl_link_input_area;

	/**
	 * Backing data for the adapter, changed by addLink and the row delete buttons, and the same
	 * object returned on confirm.
	 */
	ArrayList<MyLink> mMissionLinkList = null;

	/**
	 * Header row of the ListView, holding the title field, the current-URL label and the add-link
	 * row.
	 */
	View header;
	EditText et_search_word;
	TextView tv_url;
	RelativeLayout rl_add_link;

	View footer;
	Button btn_footer_confirm;

	Button btn_map_dp_cancel;

	LinkInputAdapter adapter;
	ListView lv_link;

	EditText et_webview_url_input;
	Button btn_webview_url_input;
	Button btn_webview_url_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mission_link_input);

		// The file being downloaded is named again after a recreation, so the download screen's
		// result can still open it.
		if(savedInstanceState != null) {
			Save_Path = savedInstanceState.getString("Save_Path");
			File_Name = savedInstanceState.getString("File_Name");
		}

		// getParcelableArrayListExtra gives null when the extra is missing, so an empty list is
		// put in its place and later code can add to it without null checks.
		mMissionLinkList = getIntent().getParcelableArrayListExtra(EXISTING_LIST);
		if(mMissionLinkList == null) {
			mMissionLinkList = new ArrayList<MyLink>();
		}

		et_webview_url_input = (EditText)findViewById(R.id.et_webview_url_input);
		// The hint is styled HTML with an inline search icon, built in getMyHint.
		et_webview_url_input.setHint(getMyHint());
		btn_webview_url_input = (Button)findViewById(R.id.btn_webview_url_input);
		btn_webview_url_input.setOnClickListener(this);
		btn_webview_url_delete = (Button)findViewById(R.id.btn_webview_url_delete);
		btn_webview_url_delete.setOnClickListener(this);

		et_search_word = (EditText)findViewById(R.id.et_search_word);
		lv_link = (ListView)findViewById(R.id.lv_link);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebViewClient(new WebViewClientClass());
		mWebView.setWebChromeClient(new WebChromeClientClass());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(getString(R.string.beacon_op18));
		LayoutInflater inflater = LayoutInflater.from(MissionLinkInputActivity.this);
		// Passing lv_link as parent with attachToRoot false gives the header list-compatible
		// layout params without attaching it; it is added with addHeaderView below.
		header = inflater.inflate(R.layout.header_link_input, lv_link, false);
		et_search_word = (EditText)header.findViewById(R.id.et_search_word);
		tv_url = (TextView)header.findViewById(R.id.tv_url);
		rl_add_link = (RelativeLayout)header.findViewById(R.id.rl_add_link);
		rl_add_link.setOnClickListener(this);

		footer = inflater.inflate(R.layout.footer_link_input, lv_link, false);
		btn_footer_confirm = (Button)footer.findViewById(R.id.btn_footer_confirm);
		btn_footer_confirm.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebViewClient(new WebViewClientClass());
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setSupportMultipleWindows(true);

		btn_link_input_confirm = (Button)findViewById(R.id.btn_link_input_confirm);
		btn_link_input_confirm.setOnClickListener(this);

		btn_map_dp_cancel = (Button)findViewById(R.id.btn_map_dp_cancel);
		btn_map_dp_cancel.setOnClickListener(this);

		rl_link_input_area = (RelativeLayout)findViewById(R.id.rl_link_input_area);
		rl_link_input_area.setOnClickListener(this);
		adapter = new LinkInputAdapter(MissionLinkInputActivity.this);
		lv_link.setAdapter(adapter);
		lv_link.addHeaderView(header);
		lv_link.addFooterView(footer);

		// The link input area starts hidden; btn_link_input_confirm toggles it, and tapping the
		// area itself hides it again.
		rl_link_input_area.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Dismiss the progress bar if it's showing.
		if (mDownloddProgressDialog != null) {
			mDownloddProgressDialog.dismiss();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("Save_Path", Save_Path);
		outState.putString("File_Name", File_Name);
	}

	public void onClick(View view) {
		switch(view.getId()) {
			// Returns every entry, both those passed in and those added here, minus any deleted
			// rows.
			case R.id.btn_footer_confirm:{
				Intent returnIntent = new Intent();
				returnIntent.putParcelableArrayListExtra(RESULT_KEY, mMissionLinkList);
				setResult(Activity.RESULT_OK,returnIntent);
				finish();
			}break;
			case R.id.rl_link_input_area: {
				rl_link_input_area.setVisibility(View.GONE);
			} break;
			case R.id.btn_link_input_confirm: {
				if (rl_link_input_area.getVisibility() == View.GONE) {
					rl_link_input_area.setVisibility(View.VISIBLE);
				} else if (rl_link_input_area.getVisibility() == View.VISIBLE) {
					rl_link_input_area.setVisibility(View.GONE);
				}
			} break;
			// Cancelling discards all list edits; the caller gets no data intent.
			case R.id.btn_map_dp_cancel: {
				setResult(Activity.RESULT_CANCELED);
				finish();
			} break;
			case R.id.rl_add_link: {
				addLink();
			} break;
			case R.id.btn_webview_url_delete: {
				et_webview_url_input.setText("");
			} break;
			case R.id.btn_webview_url_input: {
				inputLink();
			} break;
			default: break;
		}
	}

	private void inputLink() {
		String urlString = et_webview_url_input.getText().toString();
		if(!urlString.equals("")) {
			if(urlString.startsWith("http")) {
				mWebView.loadUrl(urlString);
			} else {
				urlString = "https://www.google.co.kr/search?q=" + Uri.encode(urlString);
				mWebView.loadUrl(urlString);
			}
		}
	}

	/**
	 * Needs both a non-empty title from the header field and the URL the WebView currently shows.
	 * An entry whose URL is already in the list is silently refused whatever its title, so URLs
	 * stay unique. New entries get type "0", which the preview button opens as a web link.
	 */
	private void addLink() {
		String title = et_search_word.getText().toString();
		String url = mWebView.getUrl();
		if(title.equals("") || url == null || url.equals("")) return;
		for(MyLink m : mMissionLinkList) {
			if(m.getUrl().equals(url)) return;
		}
		mMissionLinkList.add(new MyLink(title, url, "0"));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Html.fromHtml calls the ImageGetter for each img tag in the hint string; only the source key
	 * "search" gets a drawable, sized to a square of h_36px.
	 */
	private CharSequence getMyHint() {
		return Html.fromHtml(getString(R.string.beacon_op25), new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// source is a 'key' but not the resource id.
				if (source.equals("search")) {
					int defaultSize = getResources().getDimensionPixelOffset(R.dimen.h_36px);
					Drawable d = getResources().getDrawable(R.drawable.beacon_icon_search);
					d.setBounds(0, 0, defaultSize, defaultSize);
					return d;
				} else {
					return null;
				}
			}
		}, null);
	}

	/**
	 * Only defers to the default progress handling; nothing here tracks load progress.
	 */
	private class WebChromeClientClass extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Uses view.getUrl() rather than the url argument so both the header label and the URL bar
	 * show the page the WebView is on now.
	 */
	private class WebViewClientClass extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			tv_url.setText(view.getUrl());
			et_webview_url_input.setText(view.getUrl());
			super.onPageFinished(view, url);
		}
	}

	/**
	 * Back first steps through the WebView's history and only leaves the screen once there is no
	 * earlier page.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the activity's list directly, so every change to mMissionLinkList must be followed by
	 * notifyDataSetChanged for the rows to match.
	 */
	private class LinkInputAdapter extends BaseAdapter {
		Context context_;
		LayoutInflater inflater_;

		public LinkInputAdapter(Context context) {
			context_ = context;
			inflater_ = LayoutInflater.from(context_);
		}

		@Override
		public int getCount() {
			if(mMissionLinkList == null) {
				return 0;
			}
			return mMissionLinkList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMissionLinkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they shift when an earlier entry is deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CLog.d("ijk", "LinkInputAdapter getView!! position " + position);
			// A fresh row is inflated on each call and fully bound below.
			convertView = inflater_.inflate(R.layout.item_mission_link_list_for_link, parent, false);
			LinkHolder lHolder = new LinkHolder();
			lHolder.btn_delete_ = (ImageButton)convertView.findViewById(R.id.btn_delete);
			lHolder.rl_delete = (RelativeLayout)convertView.findViewById(R.id.rl_delete);
			lHolder.btn_preview_ = (RelativeLayout)convertView.findViewById(R.id.btn_preview);
			lHolder.tv_title_ = (TextView)convertView.findViewById(R.id.tv_title);
			lHolder.tv_url_ = (TextView)convertView.findViewById(R.id.tv_url);
			lHolder.iv_link_icon = (ImageView)convertView.findViewById(R.id.iv_link_icon);

			// Type "1" entries are treated as file paths: the URL text is hidden and the icon is
			// picked from the text after the last dot, ignoring case. For example "/d/Report.PDF"
			// gives "PDF" and the pdf icon. A name with no dot uses the whole name, and an unknown
			// extension leaves the layout's own background.
			if(mMissionLinkList.get(position).getType().equals("1")) {
				lHolder.tv_url_.setVisibility(View.GONE);

				String filePath = mMissionLinkList.get(position).getUrl();
				File file = new File(filePath);
				String fileName = file.getName();
				String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
				if (fileType.equalsIgnoreCase("mp3") || fileType.equalsIgnoreCase("ac3")
						|| fileType.equalsIgnoreCase("wav")) {
					lHolder.iv_link_icon.setBackgroundResource(R.drawable.file_icon_snd);
				} else if (fileType.equalsIgnoreCase("mp4") || fileType.equalsIgnoreCase("3gp")
						|| fileType.equalsIgnoreCase("mov") || fileType.equalsIgnoreCase("mpeg")) {
					lHolder.iv_link_icon.setBackgroundResource(R.drawable.file_icon_video);
				} else if (fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("jpeg")
						|| fileType.equalsIgnoreCase("gif") || fileType.equalsIgnoreCase("png")
						|| fileType.equalsIgnoreCase("bmp")) {
					lHolder.iv_link_icon.setBackgroundResource(R.drawable.file_icon_img);
				} else if (fileType.equalsIgnoreCase("txt") || fileType.equalsIgnoreCase("text")
						|| fileType.equalsIgnoreCase("rtf")) {
					lHolder.iv_link_icon.setBackgroundResource(R.drawable.file_icon_txt);
				} else if (fileType.equalsIgnoreCase("doc") || fileType.equalsIgnoreCase("docx")) {
					lHolder.iv_link_icon.setBackgroundResource(R.drawable.file_icon_doc);
				} else if (fileType.equalsIgnoreCase("xls") || fileType.equalsIgnoreCase("xlsx")
						|| fileType.equalsIgnoreCase("csv")) {
					lHolder.iv_link_icon.setBackgroundResource(R.drawable.file_icon_xls);
				} else if (fileType.equalsIgnoreCase("ppt") || fileType.equalsIgnoreCase("pptx")) {
					lHolder.iv_link_icon.setBackgroundResource(R.drawable.file_icon_ppt);
				} else if (fileType.equalsIgnoreCase("pdf")) {
					lHolder.iv_link_icon.setBackgroundResource(R.drawable.file_icon_pdf);
				} else if (fileType.equalsIgnoreCase("hwp")) {
					lHolder.iv_link_icon.setBackgroundResource(R.drawable.file_icon_hwp);
				}

				// Both branches force the icon to a centred h_50px square, so file and link rows
				// line up.
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						getResources().getDimensionPixelSize(R.dimen.h_50px),
						getResources().getDimensionPixelSize(R.dimen.h_50px));
				param.addRule(RelativeLayout.CENTER_VERTICAL);
				param.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lHolder.iv_link_icon.setLayoutParams(param);
			} else {
				lHolder.tv_url_.setVisibility(View.VISIBLE);
				lHolder.iv_link_icon.setBackgroundResource(R.drawable.file_link_icon);

				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						getResources().getDimensionPixelSize(R.dimen.h_50px),
						getResources().getDimensionPixelSize(R.dimen.h_50px));
				param.addRule(RelativeLayout.CENTER_VERTICAL);
				param.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lHolder.iv_link_icon.setLayoutParams(param);
			}

			convertView.setTag(lHolder);

			MyLink link = mMissionLinkList.get(position);
			lHolder.tv_title_.setText(link.getTitle());
			lHolder.tv_url_.setText(link.getUrl());
			// Removes by the position captured when this row was bound; notifyDataSetChanged
			// rebinds every row so later rows pick up their new positions.
			lHolder.btn_delete_.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mMissionLinkList.remove(position);
					notifyDataSetChanged();
				}
			});

			// The wider delete area does the same as the delete button.
			lHolder.rl_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mMissionLinkList.remove(position);
					notifyDataSetChanged();
				}
			});

			lHolder.btn_preview_.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type "0" entries open in an outside app through the URI from
					// PelrolixUtil.webUri.
					if(mMissionLinkList.get(position).getType().equals("0")) {
						String url = mMissionLinkList.get(position).getUrl();
						Uri uri = PelrolixUtil.webUri(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} else {
						// The local target is the public Downloads folder plus the last path
						// segment of the entry's URL. Both parts go into fields so
						// onActivityResult can open the file after DownloadFiles finishes.
						Save_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS;
						String url = mMissionLinkList.get(position).getUrl();
						File file = new File(url);
						File_Name = file.getName();
						file = new File(Save_Path + "/" + File_Name);
						if(!file.exists()) {		//파일 다운로드
							Intent intent = new Intent(getApplicationContext(), DownloadFiles.class);
							intent.putExtra("download_files_url", url);
							startActivityForResult(intent, REQ_DOWNLOAD_FILE);
						} else {
							showDownloadFile();
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Dismissed in onStop and by the handler below.
	 */
	ProgressDialog mDownloddProgressDialog;
	private static final int DOWNLOAD_PROGRESS_DIALOG_SHOW = 400;
	private static final int DOWNLOAD_PROGRESS_DIALOG_HIDE = 500;

	/**
	 * Shared by the preview click, showDownloadFile and onActivityResult, and kept through
	 * recreation by onSaveInstanceState.
	 */
	private String Save_Path;
	private String File_Name;
	private static final int REQ_DOWNLOAD_FILE = 800;
	/**
	 * Compared against the result code, not the request code: DownloadFiles must finish with this
	 * value for the file to be opened, and any other result, such as RESULT_CANCELED, opens
	 * nothing.
	 */
	private static final int REQ_DOWNLOAD_FILE_SUCCESS = 801;

	/**
	 * A message with what 400 shows a modal progress dialog; 500 dismisses the current one if
	 * there is one.
	 */
	Handler mProgressDialogHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == DOWNLOAD_PROGRESS_DIALOG_SHOW) {
				mDownloddProgressDialog = ProgressDialog.show(MissionLinkInputActivity.this, null, getString(R.string.regact_op29));
			} else if (msg.what == DOWNLOAD_PROGRESS_DIALOG_HIDE) {
				if(mDownloddProgressDialog != null) {
					mDownloddProgressDialog.dismiss();
				}
			}
		}
	};

	/**
	 * Relies on Save_Path and File_Name already being set by the preview click or restored state.
	 * The file is shared as a content URI from FileProvider, using the authority given by
	 * PelrolixConfig. Its MIME type comes from the extension; for example "plan.hwp" opens as
	 * application/haansofthwp. An extension not listed shows a toast and starts nothing.
	 */
	private void showDownloadFile() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		File file = new File(Save_Path + "/" + File_Name);

		int pos = File_Name.lastIndexOf(".");
		String ext = File_Name.substring(pos + 1);

		Uri filename_uri = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), file);
		if (ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("ac3")
				|| ext.equalsIgnoreCase("wav")) {
			intent.setDataAndType(filename_uri, "audio/*");
		} else if (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("3gp")
				|| ext.equalsIgnoreCase("mov") || ext.equalsIgnoreCase("mpeg")) {
			intent.setDataAndType(filename_uri, "video/*");
		} else if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")
				|| ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("png")
				|| ext.equalsIgnoreCase("bmp")) {
			intent.setDataAndType(filename_uri, "image/*");
		} else if (ext.equalsIgnoreCase("txt") || ext.equalsIgnoreCase("text")
				|| ext.equalsIgnoreCase("rtf")) {
			intent.setDataAndType(filename_uri, "text/*");
		} else if (ext.equalsIgnoreCase("doc")
				|| ext.equalsIgnoreCase("docx")) {
			intent.setDataAndType(filename_uri, "application/msword");
		} else if (ext.equalsIgnoreCase("xls")
				|| ext.equalsIgnoreCase("xlsx")
				|| ext.equalsIgnoreCase("csv")) {
			intent.setDataAndType(filename_uri, "application/vnd.ms-excel");
		} else if (ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pptx")) {
			intent.setDataAndType(filename_uri,
					"application/vnd.ms-powerpoint");
		} else if (ext.equalsIgnoreCase("pdf")) {
			intent.setDataAndType(filename_uri, "application/pdf");
		} else if (ext.equalsIgnoreCase("zip") || ext.equalsIgnoreCase("gzip")) {
			intent.setDataAndType(filename_uri, "application/zip");
		} else if (ext.equalsIgnoreCase("html")) {
			intent.setDataAndType(filename_uri, "text/html");
		} else if (ext.equalsIgnoreCase("hwp")) {
			intent.setDataAndType(filename_uri, "application/haansofthwp");
		} else {
			Toast.makeText(getApplicationContext(), R.string.regact_op30, Toast.LENGTH_SHORT).show();
			return;
		}
		// Lets the receiving app read the content URI for the duration of that activity.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), R.string.regact_op32, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The download screen's result opens the file from the Save_Path and File_Name set before
		// it was launched.
		if(requestCode == REQ_DOWNLOAD_FILE && resultCode == REQ_DOWNLOAD_FILE_SUCCESS) {
			showDownloadFile();
		}
	}

	/**
	 * Holds a row's child views; the adapter stores it as the row's tag.
	 */
	static class LinkHolder {
		ImageButton btn_delete_;
		RelativeLayout btn_preview_;
		TextView tv_title_;
		TextView tv_url_;
		RelativeLayout rl_delete;
		ImageView iv_link_icon;
	}
}
