/*
 * Lets the user browse in a WebView, by typing a URL or search words, and collect title-plus-URL
 * links that are returned to the caller. Links already chosen come in under EXISTING_LIST, or the
 * list starts empty. When a page finishes loading, its URL is copied into the header and the
 * address field. The header's add row pairs the typed title with the WebView's current URL and
 * skips duplicate URLs. The footer's confirm button returns the list under RESULT_KEY with
 * RESULT_OK, and cancel returns RESULT_CANCELED.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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

import java.util.ArrayList;

import net.pelrolix.Beacon.BeaconLink;
import net.pelrolix.R;
import net.pelrolix.util.PelrolixUtil;

public class BeaconLinkInputActivity extends Activity implements View.OnClickListener {

	WebView mWebView;
	RelativeLayout rl_link_input_area;
	ListView lv_link;
	EditText et_webview_url_input;
	EditText et_search_word;
	Button btn_webview_url_input;
	Button btn_webview_url_delete;
	Button btn_link_input_confirm;
	Button btn_map_dp_cancel;
	Button btn_footer_confirm;
	RelativeLayout rl_add_link;
	TextView tv_url;
	LinkInputAdapter adapter;
	View header;
	View footer;

	/**
	 * Intent key for an ArrayList of BeaconLink that seeds the list.
	 */
	public static final String EXISTING_LIST = "existing list";

	ArrayList<BeaconLink> mBeaconLinkList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_beacon_link_input);
		mBeaconLinkList = this.getIntent().getParcelableArrayListExtra(EXISTING_LIST);
		// The extra is missing, so an empty list is used. addLink and the adapter can then work on
		// it without null checks.
		if(mBeaconLinkList==null){
			mBeaconLinkList = new ArrayList<BeaconLink>();
		}
		init();
	}

	private void init() {
		//webview url입력 부분
		et_webview_url_input = (EditText) findViewById(R.id.et_webview_url_input);
		// The hint is HTML, and its image tags are resolved by the getter in getMyHint.
		et_webview_url_input.setHint(getMyHint());
		btn_webview_url_input = (Button) findViewById(R.id.btn_webview_url_input);
		btn_webview_url_input.setOnClickListener(this);
		btn_webview_url_delete = (Button) findViewById(R.id.btn_webview_url_delete);
		btn_webview_url_delete.setOnClickListener(this);

		//조사된 링크가 들어가는 부분
		lv_link = (ListView) findViewById(R.id.lv_link);

		//중앙 입력부분
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebViewClient(new WebViewClientClass());
		mWebView.setWebChromeClient(new WebChromeClientClass());
		WebSettings webset = mWebView.getSettings();
		webset.setJavaScriptEnabled(true);
		// The first page shown comes from a string resource.
		mWebView.loadUrl(getString(R.string.beacon_op18));
		rl_link_input_area = (RelativeLayout)findViewById(R.id.rl_link_input_area);
		rl_link_input_area.setOnClickListener(this);

		btn_map_dp_cancel = (Button) findViewById(R.id.btn_map_dp_cancel);
		btn_map_dp_cancel.setOnClickListener(this);
		btn_link_input_confirm = (Button) findViewById(R.id.btn_link_input_confirm);
		btn_link_input_confirm.setOnClickListener(this);

		//링크 추가부분 헤더세팅
		LayoutInflater mInflater = LayoutInflater.from(this);
		header = mInflater.inflate(R.layout.header_link_input, lv_link, false);
		et_search_word = (EditText) header.findViewById(R.id.et_search_word);
		tv_url = (TextView) header.findViewById(R.id.tv_url);
		rl_add_link = (RelativeLayout) header.findViewById(R.id.rl_add_link);
		rl_add_link.setOnClickListener(this);

		//확인버튼 푸터 세팅
		footer = mInflater.inflate(R.layout.footer_link_input, lv_link, false);
		btn_footer_confirm = (Button) footer.findViewById(R.id.btn_footer_confirm);
		btn_footer_confirm.setOnClickListener(this);

		//리스트설정
		adapter = new LinkInputAdapter(this);
		lv_link.setAdapter(adapter);
		lv_link.addHeaderView(header);
		lv_link.addFooterView(footer);
		// The input area starts hidden; the confirm button at the top toggles it.
		rl_link_input_area.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rl_add_link:
			addLink();
			break;
		case R.id.btn_webview_url_input:
			inputLink();
			break;
		case R.id.btn_webview_url_delete:
			et_webview_url_input.setText("");
			break;
		case R.id.btn_link_input_confirm:
			// Only GONE and VISIBLE are toggled; an INVISIBLE area is left as it is.
			if (rl_link_input_area.getVisibility() == View.GONE) {
				rl_link_input_area.setVisibility(View.VISIBLE);
			} else {
				if (rl_link_input_area.getVisibility() == View.VISIBLE) {
					rl_link_input_area.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.btn_map_dp_cancel:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_footer_confirm:
			Intent intent = new Intent();
			// The whole list, seeded entries included, is returned under the key "url".
			intent.putParcelableArrayListExtra(RESULT_KEY, mBeaconLinkList);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.rl_link_input_area:
			rl_link_input_area.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	private void inputLink() {
		String txt = et_webview_url_input.getText().toString();
		// Empty input is ignored.
		if (!txt.equals("")) {
			// Any text beginning with "http" is loaded as a URL. Anything else becomes a search:
			// for example, "coffee beans" loads the search address ending in q=coffee%20beans.
			if (txt.startsWith("http")) {
				mWebView.loadUrl(txt);
			} else {
				txt = "https://www.google.co.kr/search?q=" + Uri.encode(txt);
				mWebView.loadUrl(txt);
			}
		}
	}

	private void addLink() {
		String title = et_search_word.getText().toString();
		// getUrl can be null before any page loads; such a page is not added.
		String url = mWebView.getUrl();
		if (!title.equals("") && url != null && !url.equals("")) {
			// Duplicates are found by exact URL string; the same title can appear more than once.
			for(BeaconLink beaconLink : mBeaconLinkList){
				if(beaconLink.getUrl().equals(url)) {
					return;
				}
			}
			BeaconLink beaconLink = new BeaconLink(title, url);
			mBeaconLinkList.add(beaconLink);
			adapter.notifyDataSetChanged();
		}
	}

	private CharSequence getMyHint() {
		String htmlString = getString(R.string.beacon_op25);
		return Html.fromHtml(htmlString, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(final String source) {
				// Only the image source named "search" gets a drawable, sized as an h_36px square;
				// other sources get null.
				if (source.equals("search")) {
					int imageSize = getResources().getDimensionPixelOffset(R.dimen.h_36px);
					Drawable d = getResources().getDrawable(R.drawable.beacon_icon_search);
					if (d != null) {
						d.setBounds(0, 0, imageSize, imageSize);
					}
					return d;
				}
				return null;
			}
		}, null);
	}

	private class WebChromeClientClass extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	private class WebViewClientClass extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// The URL comes from view.getUrl rather than the callback argument, so both fields
			// show the page the WebView currently holds.
			tv_url.setText(view.getUrl());
			et_webview_url_input.setText(view.getUrl());
			super.onPageFinished(view, url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and leaves the screen only when there is no
		// earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Result key for the ArrayList of BeaconLink sent back on confirm.
	 */
	public static final String RESULT_KEY = "url";
	
	private class LinkInputAdapter extends BaseAdapter {
		Context context_;
		LayoutInflater inflater_;

		public LinkInputAdapter(Context context) {
			context_ = context;
			inflater_ = LayoutInflater.from(context_);
		}

		@Override
		public int getCount() {
			return mBeaconLinkList == null ? 0 : mBeaconLinkList.size();
		}

		@Override
		public Object getItem(int position) {
			return mBeaconLinkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinkHolder holder;
			// Rows are recycled through the holder, so every bind resets the text and the
			// listeners for the current position.
			if (convertView == null) {
				convertView = inflater_.inflate(R.layout.item_mission_link_list, parent, false);
				holder = new LinkHolder();
				holder.btn_delete_ = (ImageButton) convertView.findViewById(R.id.btn_delete);
				holder.rl_delete = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
				holder.btn_preview_ = (RelativeLayout) convertView.findViewById(R.id.btn_preview);
				holder.tv_title_ = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_url_ = (TextView) convertView.findViewById(R.id.tv_url);
				holder.iv_link_icon = (ImageView) convertView.findViewById(R.id.iv_link_icon);
				// The icon and its h_50px centered size are set once, when the row is first
				// inflated.
				holder.iv_link_icon.setBackgroundResource(R.drawable.file_link_icon);
				RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
						getResources().getDimensionPixelSize(R.dimen.h_50px),
						getResources().getDimensionPixelSize(R.dimen.h_50px));
				layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
				holder.iv_link_icon.setLayoutParams(layoutParam);
				convertView.setTag(holder);
			} else {
				holder = (LinkHolder) convertView.getTag();
			}

			BeaconLink beaconLink = mBeaconLinkList.get(position);
			holder.tv_title_.setText(beaconLink.getTitle());
			holder.tv_url_.setText(beaconLink.getUrl());

			holder.btn_delete_.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The position is the one captured at bind time; notifyDataSetChanged
							// rebinds the rows so the positions follow the shortened list.
							mBeaconLinkList.remove(position);
							notifyDataSetChanged();
						}
					});
			
			holder.rl_delete.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mBeaconLinkList.remove(position);
							notifyDataSetChanged();
						}
					});

			holder.btn_preview_.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The URL is read from the list when the row is clicked, not copied
							// when the row was bound.
							String url = mBeaconLinkList.get(position).getUrl();
							// Any URL not starting with "http://" or "https://" gets a scheme prefix
							// before being opened externally.
							Uri uri = PelrolixUtil.webUri(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
							startActivity(intent);
						}
					});

			return convertView;
		}
	}

	static class LinkHolder {
		ImageButton btn_delete_;
		RelativeLayout rl_delete;
		ImageView iv_link_icon;
		RelativeLayout btn_preview_;
		TextView tv_title_;
		TextView tv_url_;
	}
}
