/*
 * Drives the task list screen for the kids in the profile list. It reads kid profiles and per-kid
 * task models from the TaskListModel singleton, asks TaskHttpHelper for fresh data or actions, and
 * passes results to the IMytaskFragment view. crrentKidPosition indexes simlpeProfile and picks
 * the kid every getter and action works on. Many methods check it against the list size, but the
 * task getters and updateUi expect it in range and expect a model for that kid in
 * taskModelHashMap. Replies reach one Handler; a successful light, beauty or reset action triggers
 * a reload, and each task reload compares stored biye and grade state to decide which dialog to
 * show.
 */
package com.lanroro.mobile.chinababy.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.altafen.commonlib.utils.PreferencesUtils;
import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.MyApplication;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.common.Global;
import com.lanroro.mobile.chinababy.common.SkipUtils;
import com.lanroro.mobile.chinababy.common.ToastHttpRecive;
import com.lanroro.mobile.chinababy.http.TaskHttpHelper;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.model.KidProfile;
import com.lanroro.mobile.chinababy.model.Task;
import com.lanroro.mobile.chinababy.model.TaskListModel;
import com.lanroro.mobile.chinababy.model.TaskModel;
import com.lanroro.mobile.chinababy.ui.IMytaskFragment;

import java.util.List;

public class TaskListPresenter extends BaseActivityPresenter {
    private static final String Tag = "TaskListPresenter";
    /**
     * Index into simlpeProfile, not a kid id; getKidName, onSetKid, reqTaskDatInKid and
     * reqTaskDataFirst set it.
     */
    public int crrentKidPosition = 0;
    private IMytaskFragment view;
    private Handler handler;
    /**
     * Last task stage recorded for the current kid; each task reply reloads it from preferences,
     * compares it, then overwrites it with the new stage.
     */
    private int currentGrade = 0;

    public TaskListPresenter(IMytaskFragment view) {
        this.view = view;
        initHandler();
    }

    public List<KidProfile> getKidList(){
        return TaskListModel.getIntence().simlpeProfile;
    }

    public String getKidName(int position) {
        // Reading a name also selects that kid; an out-of-range position returns "" but is still
        // stored, so later guarded calls fall back to their defaults.
        crrentKidPosition = position;
        return TaskListModel.getIntence().simlpeProfile.size() > position ? TaskListModel.getIntence().simlpeProfile.get(position).kidName : "";
    }

    public int getTaskLightRemain() {
        // Call this only once the current kid's tasks are loaded: the size check covers the
        // profile list, not taskModelHashMap.
        return TaskListModel.getIntence().simlpeProfile.size() > crrentKidPosition ? TaskListModel.getIntence().taskModelHashMap.get(TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId).taskLightRemain : 0;
    }

    public void reqTaskData() {
        // Binds before requesting, because other presenters here also call bindHandler on this
        // shared helper, including with null.
        TaskHttpHelper.getInstance().bindHandler(handler);
        if (TaskListModel.getIntence().simlpeProfile.size() > crrentKidPosition) {
            TaskHttpHelper.getInstance().getKidTasks(TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId);
        }else {
            // An out-of-range selection reports a load error to the view instead of sending a
            // request.
            view.updateDateError();
        }
    }
    public void reqTaskDataFirst(){
        TaskHttpHelper.getInstance().bindHandler(handler);
        // Resets to the first kid; with no kids loaded it asks for the kid list instead, and that
        // reply's success branch then requests tasks for the selected position.
        if (TaskListModel.getIntence().simlpeProfile.size() > 0) {
            crrentKidPosition=0;
            TaskHttpHelper.getInstance().getKidTasks(TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId);
        }else {
            TaskHttpHelper.getInstance().getKidsNames(Account.getInstance().token);
        }
    }

    /**
     * Finds the position by kid id; for ids [7, 9] and kidid 9 the position becomes 1. An unknown
     * id changes nothing and sends nothing.
     */
    public void reqTaskDatInKid(int kidid) {
        for (int i=0;i<TaskListModel.getIntence().simlpeProfile.size();i++) {
            if (TaskListModel.getIntence().simlpeProfile.get(i).kidId == kidid) {
                crrentKidPosition = i;
                if (TaskListModel.getIntence().taskModelHashMap.get(kidid) != null) {
                    // A cached model is shown as is, without asking the server again.
                    updateUi();
                }else {
                    TaskHttpHelper.getInstance().getKidTasks(kidid);
                }
                break;
            }
        }
    }

    public void addBeauty() {
        if (TaskListModel.getIntence().simlpeProfile.size() > crrentKidPosition) {
            TaskHttpHelper.getInstance().addBeauty(TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId);
        }
    }

    public int getKidID() {
        return TaskListModel.getIntence().simlpeProfile.size() > crrentKidPosition ? TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId : 0;
    }

    /**
     * parentPosition indexes ptasks, that parent's taskId keys cTask, and childPosition indexes
     * the resulting list; only the child task id is sent. Example: ptasks[1].taskId 40 and
     * cTask.get(40).get(2).taskId 412 give addLight(kidid, 412).
     */
    public void addLight(int parentPosition, int childPosition) {
        if (TaskListModel.getIntence().simlpeProfile.size() > crrentKidPosition) {
            int kidid = TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId;
            int pTaskId = TaskListModel.getIntence().taskModelHashMap.get(kidid).ptasks.get(parentPosition).taskId;
            int ctaskid = TaskListModel.getIntence().taskModelHashMap.get(kidid).cTask.get(pTaskId).get(childPosition).taskId;
            Log.d(Tag, "kidid=" + kidid + "ptaskid=" + pTaskId + "ctaskid=" + ctaskid);
            TaskHttpHelper.getInstance().addLight(kidid, ctaskid);
        }
    }

    /**
     * Uses the same parent/child lookup as addLight but sends a reset for the child task.
     */
    public void resetTask(int parentPosition, int childPosition) {
        if (TaskListModel.getIntence().simlpeProfile.size() > crrentKidPosition) {
            int kidid = TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId;
            int pTaskId = TaskListModel.getIntence().taskModelHashMap.get(kidid).ptasks.get(parentPosition).taskId;
            int ctaskid = TaskListModel.getIntence().taskModelHashMap.get(kidid).cTask.get(pTaskId).get(childPosition).taskId;
            Log.d(Tag, "kidid=" + kidid + "ptaskid=" + pTaskId + "ctaskid=" + ctaskid);
            TaskHttpHelper.getInstance().resetTask(kidid, ctaskid);
        }
    }

    public boolean isSuoding() {
        // The stored value is a deadline in epoch milliseconds; the method returns true while the
        // current time is before it, and a missing value reads 0, which gives false.
        long res = PreferencesUtils.getLong(view.getActivityForView(), Config.LIGHT_SUODING_TIME, 0L);
        Log.d(Tag, "suodingTime" + res);
        return System.currentTimeMillis() < res;
    }

    public void resetStage() {
        // Only writes stageState on the shared model; nothing in this class reads it.
        TaskListModel.getIntence().stageState = 0;
    }

    public int getTaskStage() {
        if (TaskListModel.getIntence().simlpeProfile.size() > crrentKidPosition) {
            int kidId = TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId;
            // Returns 0 both when the selection is out of range and when the kid's tasks are not
            // loaded yet.
            return TaskListModel.getIntence().taskModelHashMap.get(kidId) == null ? 0 : TaskListModel.getIntence().taskModelHashMap.get(kidId).profile.taskStage;
        }
        return 0;
    }

    public int getTaskSize() {
        if (TaskListModel.getIntence().simlpeProfile.size() > crrentKidPosition) {
            int kidId = TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId;
            // Counts parent task groups, with the same 0 fallbacks as getTaskStage.
            return TaskListModel.getIntence().taskModelHashMap.get(kidId) == null ? 0 : TaskListModel.getIntence().taskModelHashMap.get(kidId).ptasks.size();
        }
        return 0;
    }

    public String getTaskName(int groupPosition) {
        // These lookups have no guards: the selection must be in range, the kid's model loaded and
        // groupPosition inside ptasks.
        int kidId = TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId;
        return TaskListModel.getIntence().taskModelHashMap.get(kidId).ptasks.get(groupPosition).taskName;
    }

    public String getTaskPic(int groupPosition) {
        int kidId = TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId;
        return TaskListModel.getIntence().taskModelHashMap.get(kidId).ptasks.get(groupPosition).medalUrl;
    }

    public List<Task> getChildTasks(int parentPosition) {
        int kidId = TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId;
        // The parent's taskId, not its position, keys the child-task map.
        int ptasksId = TaskListModel.getIntence().taskModelHashMap.get(kidId).ptasks.get(parentPosition).taskId;
        return TaskListModel.getIntence().taskModelHashMap.get(kidId).cTask.get(ptasksId);
    }

    public Task getParentTask(int parentPosition) {
        int kidId = TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId;
        return TaskListModel.getIntence().taskModelHashMap.get(kidId).ptasks.get(parentPosition);
    }

    public boolean haveKid() {
        Log.d(Tag, "haveKid=" + TaskListModel.getIntence().simlpeProfile.size());
        // True when at least one kid profile is loaded.
        return TaskListModel.getIntence().simlpeProfile.size() == 0 ? false : true;
    }

    /**
     * True only when taskStage is 3, kidBeauty is at least 2100, ptasks is non-null, and every
     * parent task has taskStatus 1 or isTempleTask 1. Example: stage 3, beauty 2100, tasks {status
     * 1} and {status 0, temple 1} give true; a non-temple task with status 0 gives false.
     */
    private boolean isBiye() {
        int kidId = TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId;
        Log.d(Tag, "taskStage=" + TaskListModel.getIntence().taskModelHashMap.get(kidId).profile.taskStage + "kidBeauty" + TaskListModel.getIntence().taskModelHashMap.get(kidId).profile.kidBeauty + "crrentKidPosition=" + crrentKidPosition);
        if (TaskListModel.getIntence().taskModelHashMap.get(kidId).profile.taskStage == 3 && TaskListModel.getIntence().taskModelHashMap.get(kidId).profile.kidBeauty >= 2100) {
            if (TaskListModel.getIntence().taskModelHashMap.get(kidId).ptasks == null) return false;
            for (int i = 0; i < TaskListModel.getIntence().taskModelHashMap.get(kidId).ptasks.size(); i++) {
                if (TaskListModel.getIntence().taskModelHashMap.get(kidId).ptasks.get(i).taskStatus != 1 && TaskListModel.getIntence().taskModelHashMap.get(kidId).ptasks.get(i).isTempleTask != 1) {
                    Log.d(Tag, "taskStatus=" + TaskListModel.getIntence().taskModelHashMap.get(kidId).ptasks.get(i).taskStatus);
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    public void toInfomation(){
        // Opens the information URL from Config in the web view screen with a fixed title.
        SkipUtils.toWebViewActivity(view.getActivityForView(), Config.INFORMATION_URL,true,"任务类型说明");
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == TaskHttpHelper.GET_KID_TASKS_SUCCESE) {
                    int code = (int) msg.obj;
                    if (code == 0) {
                        // The selection may be past the end of the list by the time the reply
                        // arrives, so this reports an error instead of indexing.
                        if (TaskListModel.getIntence().simlpeProfile.size() <= crrentKidPosition) {
                            view.updateDateError();
                            return;
                        }
                        int kidId = TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId;
                        // Copies the avatar from the full task profile into the simple profile, so
                        // the kid list shows it too.
                        TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidAvatar = TaskListModel.getIntence().taskModelHashMap.get(kidId).profile.kidAvatar;
                        int grade = TaskListModel.getIntence().taskModelHashMap.get(kidId).profile.taskStage;
                        // Both values are stored per kid, under Config.BIYE + kidId and
                        // Config.TASK_GRADE + kidId; the grade defaults to 1 for a kid not seen
                        // before.
                        boolean biyeLastState = PreferencesUtils.getBoolean(view.getActivityForView(), Config.BIYE + kidId, false);
                        currentGrade = PreferencesUtils.getInt(view.getActivityForView(), Config.TASK_GRADE + kidId, 1);
                        boolean isBiye = isBiye();
                        Log.d(Tag, "isBiye=" + isBiye + "grade" + grade + "currentGrade=" + currentGrade);
                        updateUi();
                        if (isBiye && !biyeLastState) {//如果毕业了并未显示毕业界面弹出毕业界面
                            view.showBiye(TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidName);
                        } else if (grade > currentGrade) {
                            TaskHttpHelper.getInstance().getlastStageDuration(TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId);
                        }
                        // Both values are saved on every successful reply, so each change triggers
                        // its dialog once; a kid who drops out of the biye condition stores false
                        // and shows showBiye again on meeting it later.
                        PreferencesUtils.putBoolean(view.getActivityForView(), Config.BIYE + kidId, isBiye);
                        PreferencesUtils.putInt(view.getActivityForView(), Config.TASK_GRADE + kidId, grade);
                        currentGrade = grade;
                        return;
                    }
                    // Every non-zero code puts the view in its error state; only 1013, 1001 and
                    // 1002 add a specific toast.
                    switch (code) {
                        case 1013:
                            view.updateDateError();
                            ToastUtils.show(view.getActivityForView(), "无该操作权限");
                            break;
                        case 1001:
                            view.updateDateError();
                            ToastUtils.show(view.getActivityForView(), "登录认证失败");
                            break;
                        case 1002:
                            view.updateDateError();
                            ToastUtils.show(view.getActivityForView(), "id不存在");
                            break;
                        default:
                            view.updateDateError();
                            break;
                    }
                }else if (msg.what == TaskHttpHelper.GET_KID_TASKS_ERROE) {
                    view.updateDateError();
                    ToastUtils.show(view.getActivityForView(), R.string.no_connected);
                }
                else if (msg.what == TaskHttpHelper.GET_KIDINFO_SUCCESE) {
                    int code = (int) msg.obj;
                    if (code == 0) {
                        // Once the kid list arrives, fetches tasks for the currently selected
                        // position, provided the list is not empty.
                        if (TaskListModel.getIntence().simlpeProfile.size() > 0) {
                            TaskHttpHelper.getInstance().getKidTasks( TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId);
                        }
                    }
                }
                else if (msg.what == TaskHttpHelper.ADD_BEAUTY_SUCCESE) {
                    int code = (int) msg.obj;
                    if (code == 0) {
                        // Reloads tasks so the new beauty values render; the toast shows when the
                        // reload is sent, not when it finishes.
                        reqTaskData();
                        ToastUtils.show(view.getActivityForView(), "增加最美值成功");
                        return;
                    }
                    switch (code) {
                        case 1013:
                            ToastUtils.show(view.getActivityForView(), " 无该操作权限");
                            break;
                        case 1015:
                            ToastUtils.show(view.getActivityForView(), " 已到达上限");
                            break;
                        default:
                            ToastUtils.show(view.getActivityForView(), "增加最美值失败");
                            break;

                    }
                }else if (msg.what == TaskHttpHelper.ADD_BEAUTY_ERROE) {
                    ToastUtils.show(view.getActivityForView(), R.string.no_connected);
                }
                else if (msg.what == TaskHttpHelper.LIGHT_TASK_SUCCESE) {
                    int code = (int) msg.obj;
                    if (code == 0) {
                        reqTaskData();
                        ToastUtils.show(view.getActivityForView(), "点亮成功");
                        return;
                    }
                    // ToastHttpRecive turns the non-zero code into the user message.
                    ToastHttpRecive.toast(view.getActivityForView(), code);
                }else if (msg.what == TaskHttpHelper.LIGHT_TASK_ERROE) {
                    ToastUtils.show(view.getActivityForView(), R.string.no_connected);
                }
                else if (msg.what == TaskHttpHelper.GET_LASTDURATION_SUCCESE) {
                    int code = (int) msg.obj;
                    if (code == 0) {
                        // On code 0, showJinjie gets the new stage, the duration stored in
                        // TaskListModel, the kid's name and beauty.
                        if (TaskListModel.getIntence().simlpeProfile.size() > crrentKidPosition) {
                            int kidId = TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId;
                            view.showJinjie(TaskListModel.getIntence().taskModelHashMap.get(kidId).profile.taskStage, TaskListModel.getIntence().duration, TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidName, TaskListModel.getIntence().taskModelHashMap.get(kidId).profile.kidBeauty);
                        }
                        return;
                    }
                    // A non-zero duration code, like the network error below, falls back to a
                    // plain refresh, so the screen still updates without the dialog.
                    updateUi();
                } else if (msg.what == TaskHttpHelper.GET_LASTDURATION_ERROE) {
                    ToastUtils.show(view.getActivityForView(), R.string.no_connected);
                    updateUi();
                }
                else if (msg.what == TaskHttpHelper.RESET_TASK_SUCCESE) {
                    int code = (int) msg.obj;
                    if (code == 0) {
                        // A successful reset reloads the task list, so the reset task shows its
                        // new state.
                        reqTaskData();
                        ToastUtils.show(view.getActivityForView(), "重设成功");
                        return;
                    }
                    ToastHttpRecive.toast(view.getActivityForView(), code);
                }else if (msg.what == TaskHttpHelper.RESET_TASK_ERROE) {
                    ToastUtils.show(view.getActivityForView(), R.string.no_connected);
                }
            }
        };
    }

    public boolean isCanLight(int kidId, int taskid) {
        // The key joins kid id, Config.DIANLIANG and task id; a missing record reads 0.
        long res = PreferencesUtils.getLong(view.getActivityForView(), kidId + Config.DIANLIANG + taskid, 0L);
        Log.i(Tag, "record=" + res + " " + Global.getInstance().getStartTime() + "kidId=" + kidId + "taskId=" + taskid);
        // Returns false only when the record equals Global's start time, so a record written with
        // the current start time blocks lighting until that start time changes.
        if (res != Global.getInstance().getStartTime()) {
            return true;
        }
        return false;
    }

    public void updateUi() {
        // Expects an in-range selection and a loaded model for that kid; callers check the map
        // before calling.
        TaskModel model = TaskListModel.getIntence().taskModelHashMap.get(TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId);
        // Any non-zero isMember marks the account as a member.
        Account.getInstance().setMember(model.profile.isMember != 0);
        String schoolName = "";
        // A missing school (for example a null school object) leaves schoolName as "".
        try {
            schoolName = model.profile.school.schoolName;
        } catch (Exception e) {
        }
        view.updateUi(model.profile.kidAvatar, model.profile.kidName, model.profile.kidAge, model.profile.kidBeauty, model.beautyRemain, model.taskLightRemain, schoolName, model.profile.kidGender);
    }

    //设置正在观看的孩子
    public void onSetKid(int position) {
        // The position is stored before the bounds check; an out-of-range value leaves the view
        // unchanged.
        crrentKidPosition = position;
        if (TaskListModel.getIntence().simlpeProfile.size() > crrentKidPosition) {
            view.updateKidInfo(TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidName);
            int kidId = TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId;
            // Stores the selected kid id in the application-wide MyApplication.kidid field.
            MyApplication.kidid=kidId;
            if (TaskListModel.getIntence().taskModelHashMap.get(kidId) != null) {
                updateUi();
            } else {
                TaskHttpHelper.getInstance().getKidTasks(kidId);
            }
        }
    }

    public void getKidTasks() {
        // No bounds check: the selection must be in range.
        int kidId = TaskListModel.getIntence().simlpeProfile.get(crrentKidPosition).kidId;
        TaskHttpHelper.getInstance().getKidTasks(kidId);
    }

    @Override
    public void onCreate() {
        // Binds the handler on create; onDestroy clears the binding with null.
        TaskHttpHelper.getInstance().bindHandler(handler);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPuse() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        TaskHttpHelper.getInstance().bindHandler(null);
    }

}
