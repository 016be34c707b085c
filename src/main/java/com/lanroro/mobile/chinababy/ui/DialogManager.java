/*
 * Shows the app's info dialogs for task info, graduation, stage advance, not-VIP and kid
 * selection, all in one android.app.Dialog built with a full-width style in the constructor. Each
 * show method checks the context and window, hides the dialog if it is up, sets whether back and
 * outside taps cancel it, and shows it. It then swaps in a layout and wires that layout's buttons.
 * Because the one dialog is reused, calling a second show method replaces the first dialog's
 * content instead of opening a second dialog.
 */
package com.lanroro.mobile.chinababy.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.model.KidProfile;
import com.lanroro.mobile.chinababy.presenter.TaskListPresenter;

import java.util.List;

/**
 * 对话框的管理类
 */
public class DialogManager {
    private static final String Tag = "DialogManager";
    public android.app.Dialog mDialog;

    public Context mContext;
    private LayoutInflater inflater;

    public DialogManager(Context context) {
        this.mContext = context;
        mDialog = new android.app.Dialog(context, R.style.channelpk_fullwith_dialog);
        inflater = LayoutInflater.from(mContext);
    }

    @TargetApi(17)
    public boolean checkActivityValid() {
        // False when there is no context or the dialog has no window to show in; each show method
        // does nothing in that case.
        if (mContext == null || (mDialog != null && mDialog.getWindow() == null)) {
            return false;
        }
        return true;
    }

    //展示任务主题信息，标题和介绍
    public void showTaskInfoMation() {
        if (checkActivityValid()) {
            if (mDialog.isShowing()) {
                mDialog.hide();
            }
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
            // Listeners are attached only after setContentView, because the buttons exist only
            // once this layout is in place.
            mDialog.setContentView(R.layout.task_information_dialog);
            mDialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    //展示毕业信息
    public void showBiyeDialog(String name) {
        if (checkActivityValid()) {
            if (mDialog.isShowing()) {
                mDialog.hide();
            }
            // Not cancelable: back and outside taps do nothing, so only the close and sure buttons
            // end this dialog.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            mDialog.setContentView(R.layout.biye_information_dialog);
            mDialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            ((TextView) mDialog.findViewById(R.id.text1)).setText("恭喜你的孩子" + name);
            ((TextView) mDialog.findViewById(R.id.text2)).setText("任务毕业了");
        }
    }

    //展示进阶信息
    public void showJinjieDialog(int stage, int duration,String name,int beaty,final View.OnClickListener listener) {
        if (checkActivityValid()) {
            if (mDialog.isShowing()) {
                mDialog.hide();
            }
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
            mDialog.setContentView(R.layout.jinjie_information_dialog);
            ((TextView) mDialog.findViewById(R.id.text1)).setText("恭喜你的孩子" + name);
            ((TextView) mDialog.findViewById(R.id.text2)).setText("已经可以进入第" + stage + "阶段");
            ((TextView) mDialog.findViewById(R.id.zuimeizhi)).setText("" + beaty);
            ((TextView) mDialog.findViewById(R.id.duration)).setText(duration + "天");
            // The caller's listener may be null; when given, it runs before the dialog closes.
            mDialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if(listener!=null)listener.onClick(v);
                    mDialog.dismiss();
                }
            });


        }
    }

    //<!—没有开VIP的提示---->
    public void showNotVipDialog() {
        if (checkActivityValid()) {
            if (mDialog.isShowing()) {
                mDialog.hide();
            }
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
            // No buttons are wired here, so this dialog closes through the back key or an outside
            // tap.
            mDialog.setContentView(R.layout.not_vip_dialog);
        }
    }

    //孩子选择
    public void showSelectKidDialog() {
        if (checkActivityValid()) {
            if (mDialog.isShowing()) {
                mDialog.hide();
            }
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
            // Uses the same layout as showKidSelect but adds no kid rows to it.
            mDialog.setContentView(R.layout.task_select_kids);
            mDialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }



    //选择孩子
    public void showKidSelect(List<KidProfile> infoList,final TaskListPresenter presenter) {
        if (checkActivityValid()) {
            if (mDialog.isShowing()) {
                mDialog.hide();
            }
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
            // setContentView inflates a fresh layout on every call, so rows added by an earlier
            // call are not kept.
            mDialog.setContentView(R.layout.task_select_kids);
            mDialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            ((TextView) mDialog.findViewById(R.id.title_bebyname)).setText(presenter.getKidName(presenter.crrentKidPosition));

            // One row is added per kid; for three kids, rows 0 and 1 show a separator and row 2,
            // the last, hides it.
            LinearLayout layout = (LinearLayout) mDialog.findViewById(R.id.kid_content);
            if (infoList != null) {
                for (int i = 0; i < infoList.size(); i++) {
                    View view = inflater.inflate(R.layout.kid_item, null);
                    ((TextView) view.findViewById(R.id.name)).setText("" + infoList.get(i).kidName);
                    if (i != infoList.size() - 1) {
                        view.findViewById(R.id.fenge).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.fenge).setVisibility(View.GONE);
                    }
                    // The row's index is stored as its tag so the click handler knows which kid
                    // was picked, passes it to presenter.onSetKid and then closes the dialog.
                    view.setTag(i);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            int item = (Integer) v.getTag();
                            presenter.onSetKid(item);
                            mDialog.dismiss();
                        }
                    });
                    layout.addView(view);
                }
            }
        }
    }
}
