/*
 * Lets the user write a diary post of up to 200 visible characters with up to four pictures, then
 * uploads the pictures one at a time and publishes the text with their URLs. The grids list drives
 * the picture grid: picked bitmaps go in before a trailing null placeholder, and the adapter draws
 * that null as the "add" cell. Publishing copies grids into uploadGrids and hands it to
 * uploadImages. uploadImages recurses through the copy and collects a comma-joined urls string,
 * then calls the presenter's publishDiary. The loading view doubles as the busy flag that blocks a
 * second submit.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.PicturePickHelper;
import com.lanroro.mobile.chinababy.presenter.PublishViewPresenter;
import com.lanroro.mobile.chinababy.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublishActivity extends BaseActivity implements IPublishView {

    /**
     * Picked bitmaps in display order, normally ending with one null that marks the "add" cell;
     * the null drops away once four pictures are held.
     */
    private List<Bitmap> grids = new ArrayList<>();
    /**
     * Work queue for one publish. uploadImages removes its head after each upload, so it empties
     * as the chain advances.
     */
    private List<Bitmap> uploadGrids = new ArrayList<>();
    private GridView grid;
    private GridAdapter mGridAdapter;
    private EditText publishContent;
    private TextView contentNum;
    private View mLoading;
    private CommonTitleBar mTitleBar;

    PicturePickHelper picturePickHelper;

    /**
     * Turns the URI from the camera or gallery into a bitmap. refreshDisplay ignores a null
     * bitmap, so a failed load leaves the grid unchanged.
     */
    PicturePickHelper.OnPicturePickListener pickListener = new PicturePickHelper.OnPicturePickListener() {
        @Override
        public void onComplete(Uri uri) {
            if (picturePickHelper != null){
                refreshDisplay(picturePickHelper.getBitmap(uri));
            }
        }
    };
    private ImageView addPic;
    /**
     * Comma-joined URLs built during one publish run; null until the first upload reports back.
     */
    private String urls;
    private PublishViewPresenter presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        presenter = new PublishViewPresenter(this);
        picturePickHelper = new PicturePickHelper(this);

        initTitle();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes lifecycle events on to the presenter so it can react while the screen is in the
        // foreground.
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPuse();
    }

    private void initView() {
        // Seeds the grid with the placeholder, so the first cell shown is the "add" button.
        grids.add(null);
        mGridAdapter = new GridAdapter();
        grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(mGridAdapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the placeholder cell opens the source chooser; taps on picture cells do
                // nothing here.
                if (grids.get(i) == null){
                    View dialogContentView= LayoutInflater.from(getActivityForView()).inflate(R.layout.dialogcontent_pickpicture,null,false);
                    final DilogPicSelect dialog = DilogPicSelect.create(getActivityForView())
                            .setContentView(dialogContentView)
                            .setTitle("请选择上传方式")
                            .modal(false);

                    dialogContentView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            picturePickHelper.performCameraCapture(pickListener);
                            dialog.dismiss();
                        }
                    });

                    dialogContentView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            picturePickHelper.performLocalPicturePick(pickListener);
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }
        });

        publishContent = (EditText) findViewById(R.id.publish_content);
        // The emoji filter below runs on every insertion before it reaches the text.
        publishContent.setFilters(new InputFilter[]{inputFilter});
        mLoading = findViewById(R.id.laoding);
        mLoading.setVisibility(View.GONE);
        contentNum = (TextView) findViewById(R.id.text_num);
        publishContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Counts the trimmed text. For example, "  hello " shows "5/200", and the
                    // colour switches to the warning shade at 200 or more.
                    contentNum.setText(s.toString().trim().length() + "/200");
                    if (s.toString().trim().length() >= 200) {
                        contentNum.setTextColor(0xffffb74d);
                    } else {
                        contentNum.setTextColor(0xff929292);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Forwards camera and gallery results to the helper, which ends by calling
        // pickListener.onComplete.
        picturePickHelper.callOnActivityResult(requestCode, resultCode, data);
    }

    private void refreshDisplay(Bitmap bm) {
        if (bm != null) {
            // Inserts just before the last element, the placeholder, so new pictures keep their
            // pick order. For example, [a, null] becomes [a, b, null].
            grids.add(grids.size() - 1, bm);
            // A size of five means four pictures plus the placeholder. Removing index 4 drops the
            // placeholder, so no further picks can be started and the cap is four pictures.
            if (grids.size() == 5) {
                grids.remove(4);
            }
            mGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Activity getActivityForView() {
        return this;
    }

    private void initTitle() {
        mTitleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitlte("成长日记");
        mTitleBar.setLeftLayout(R.layout.publish_title_left);
        mTitleBar.findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.getCancelReleaseDialog(PublishActivity.this, new DialogUtil.OnClickListener() {
                    @Override
                    public void onClick(android.app.Dialog dialog, View view, int which) {
                        // Only the choice the dialog reports as 1 leaves the screen; any other
                        // choice just closes the dialog.
                        if (which == 1)
                            finish();
                    }
                }).show();
            }
        });
        mTitleBar.setRightLayout(R.layout.publish_title_right);
        (mTitleBar.findViewById(R.id.title_right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (publishContent.getText() == null || publishContent.getText().length() == 0) {
                    ToastUtils.show(PublishActivity.this, "请输入文字");
                } else if (grids.size() == 1) {
                    ToastUtils.show(PublishActivity.this, "请选择图片");
                } else if (grids.size() > 1 && publishContent.getText() != null
                        && mLoading.getVisibility() != View.VISIBLE) {
                    mLoading.setVisibility(View.VISIBLE);
                    // Resets the comma-joined URL list and snapshots the grid, so later edits to
                    // grids do not change an upload in progress; while one runs, the loading view
                    // shows and a second tap starts nothing.
                    urls = null;
                    uploadGrids.clear();
                    uploadGrids.addAll(grids);
                    uploadImages();
                }
            }
        });

    }

    private void uploadImages() {
        // Ends the chain when the queue is empty or its head is the placeholder. In both cases it
        // publishes with the collected urls, which stays null if nothing was uploaded.
        if (uploadGrids.size() == 0 || uploadGrids.get(0) == null){
            presenter.publishDiary(urls, publishContent.getText().toString());
            return;
        }
        presenter.uploadImageToQiniu(uploadGrids.get(0), new OnUploadListener() {
            @Override
            public void onResult(String url) {
                // Drops the finished head before recursing, so the next call uploads the following
                // bitmap. For example, three pictures give "u1,u2,u3".
                uploadGrids.remove(0);
                if (urls == null){
                    urls = url;
                }else {
                    urls = urls + "," + url;
                }
                try {
                    // Pauses 100 ms on the calling thread before starting the next upload.
                    Thread.sleep(100);
                }catch (Exception e){}
                uploadImages();
            }

            @Override
            public void onFail(String url) {
                // A failure is treated like a success: the head is dropped and whatever url the
                // callback supplies is appended, so the chain still moves on to publishing.
                uploadGrids.remove(0);
                if (urls == null){
                    urls = url;
                }else {
                    urls = urls + "," + url;
                }
                uploadImages();
            }
        });
    }

    /**
     * Reads grids directly; getItem and getItemId return fixed values, so the cell's contents come
     * only from getView.
     */
    public class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return grids.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Reuses a recycled cell's views through its tagged holder, so inflation and lookups
            // happen once per cell view.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(PublishActivity.this).inflate(R.layout.picture_item,
                        null);
                viewHolder.image = (ImageView) view.findViewById(R.id.image);
                viewHolder.imageDel = (ImageView) view.findViewById(R.id.image_del);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            if (grids.get(i) == null) {
                viewHolder.image.setImageResource(R.drawable.add);
                viewHolder.imageDel.setVisibility(View.GONE);
            } else {
                viewHolder.imageDel.setVisibility(View.VISIBLE);
                viewHolder.image.setImageBitmap(grids.get(i));
            }

            // The listener is set again on every bind, so a recycled cell always deletes the
            // position it currently shows.
            viewHolder.imageDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    grids.remove(i);
                    // After a removal the last element is a picture only when the placeholder had
                    // been dropped at the four-picture cap. Appending null then brings back the
                    // "add" cell. For example, [a, b, c, d] minus b becomes [a, c, d, null].
                    if (grids.get(grids.size() - 1) != null) {
                        grids.add(null);
                    }
                    GridAdapter.this.notifyDataSetChanged();
                }
            });

            return view;
        }

        class ViewHolder {
            public ImageView image;
            public ImageView imageDel;
        }

    }

    // Rejects input containing emoji characters
    InputFilter inputFilter = new InputFilter() {
        // The first two ranges match surrogate pairs and the third matches single chars from
        // U+2600 to U+27FF.
        Pattern emoji=Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",

                Pattern.UNICODE_CASE |Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int _start, int _end, Spanned
                _dest, int _dstart, int _dend) {
            // Searches the whole inserted text. Returning "" discards all of it, so pasting "hi"
            // plus an emoji inserts nothing; returning null keeps the input as typed.
            Matcher emojiMatcher= emoji.matcher(source);
            if (emojiMatcher.find()){
                ToastUtils.show(PublishActivity.this, "不支持输入表情");
                return "";
            }
            return null;
        }
    };

    /**
     * Callback for one image upload; both methods get a url that uploadImages appends to urls.
     */
    public interface OnUploadListener{

        void onResult(String url);

        void onFail(String url);
    }

    @Override
    public void showLoading(boolean isVisible){
        if (isVisible) {
            mLoading.setVisibility(View.VISIBLE);
        }
        else {
            mLoading.setVisibility(View.GONE);
        }
    }
}
