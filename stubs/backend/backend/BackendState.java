// Stands in for the app's backend server (at Config.APP_BASE_URL): the in-memory state and the rules of every
// /v1 endpoint the app calls, seeded from seed.json. Every answer is computed from this state.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BackendState {

    static final int PAGE_SIZE = 10;

    /** One answer: the envelope's resultCode/message and the data (null: no data key). */
    static final class Reply {
        final int code;
        final String message;
        final JsonElement data;

        Reply(int code, String message, JsonElement data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    /** Ends an endpoint early with a failure answer, which handle() returns. */
    private static final class Refused extends RuntimeException {
        final Reply reply;

        Refused(int code) {
            super(null, null, false, false);
            reply = fail(code);
        }
    }

    static final class Parent {
        int parentId;
        @SerializedName("phoneNumber")
        String phone;
        int status;
        String name;
        String nickname;
        String avatar;
        long expireTime;
    }

    static final class School {
        int schoolId;
        String schoolName;
        String areaName;
    }

    static final class Teacher {
        int teacherId;
        String teacherName;
        String teacherAvatar;
        int classCount;
        int likeRemain;
        int likeCount;
        int studentCount;
        int isVerify;
    }

    static final class TaskRow {
        int taskId;
        int stage;
        String name;
        String desc;
        String medalUrl;
        int type;
        int goal;
        int progress;
        int status;
        int rootTaskId;
        boolean template;
        long lastLitDay = -1;
    }

    static final class Kid {
        int kidId;
        int parentId;
        String kidName;
        String kidAvatar;
        int kidGender;
        int kidAge;
        int schoolId;
        int teacherId;
        int kidBeauty;
        int likeFromTeacher;
        int taskStage;
        int rankInSchoolWeekly;
        int rankGlogalMonthly;
        boolean member;
        int beautyWeekly;
        int beautyRemain;
        long beautyWeek;
        int lightDaily;
        int taskLightRemain;
        long lightDay;
        long stageStartDay;
        int lastStageDuration;
        final List<TaskRow> tasks = new ArrayList<>();
    }

    static final class Diary {
        int diaryId;
        int parentId;
        int kidId;
        String diaryContent;
        String images;
        long publishTime;
    }

    static final class Announce {
        int announceId;
        long announceTime;
        @SerializedName("announceTitle")
        String title;
        @SerializedName("announceDesc")
        String desc;
        String pic;
        String content;
    }

    static final class Mission {
        int id;
        int kidId;
        String className;
        String title;
        String content;
        long time;
        @SerializedName("subMissions")
        List<SubMission> subs;
    }

    static final class SubMission {
        int type;
        String title;
        String content;
    }

    static final class Lesson {
        int lessonId;
        int tagId;
        @SerializedName("lessonTitle")
        String title;
        @SerializedName("lessonIntro")
        String intro;
        String cover;
        String videoUrl;
        double price;
        long createTime;
        int videoDuration;
    }

    static final class Msg {
        int id;
        int parentId;
        String title;
        String content;
        long createTime;
        boolean read;
    }

    static final class Order {
        String orderId;
        int parentId;
        int kidId;
        String payType;
        double price;
        long createTime;
        boolean paid;
    }

    private static final Gson GSON = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Parent> parentsByPhone = new LinkedHashMap<>();
    private final Map<Integer, Parent> parentsById = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Integer, School> schools = new HashMap<>();
    private final Map<Integer, Teacher> teachers = new HashMap<>();
    private final Map<Integer, Kid> kids = new LinkedHashMap<>();
    private final List<Diary> diaries = new ArrayList<>();
    private final List<Announce> announces = new ArrayList<>();
    private final Map<Integer, Mission> missions = new LinkedHashMap<>();
    private final Map<Integer, Lesson> lessons = new LinkedHashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Set<String> seedPictures = new HashSet<>();
    private final String picBaseUrl;
    private final PictureStorage storage;
    private final double memberPrice;
    private final String wechatAppId;
    private final String wechatPartnerId;
    private final String notifyUrl;
    private int nextDiaryId = 1;
    private int orderSeq = 0;

    BackendState(JsonObject seed, String picBaseUrl, String notifyUrl, PictureStorage storage) {
        this.notifyUrl = notifyUrl;
        this.picBaseUrl = picBaseUrl;
        this.storage = storage;
        Matcher pic = Pattern.compile(Pattern.quote(picBaseUrl) + "([^\",]+)").matcher(seed.toString());
        while (pic.find()) {
            seedPictures.add(pic.group(1));
        }
        long now = now();
        long today = today();
        memberPrice = seed.get("memberPrice").getAsDouble();
        JsonObject wechat = seed.getAsJsonObject("wechat");
        wechatAppId = wechat.get("appid").getAsString();
        wechatPartnerId = wechat.get("partnerid").getAsString();

        for (School s : GSON.fromJson(seed.get("schools"), School[].class)) {
            schools.put(s.schoolId, s);
        }
        for (Teacher t : GSON.fromJson(seed.get("teachers"), Teacher[].class)) {
            teachers.put(t.teacherId, t);
        }
        for (JsonElement e : seed.getAsJsonArray("parents")) {
            Parent p = GSON.fromJson(e, Parent.class);
            parentsByPhone.put(p.phone, p);
            parentsById.put(p.parentId, p);
        }
        JsonArray stages = seed.getAsJsonArray("stages");
        for (JsonElement e : seed.getAsJsonArray("kids")) {
            JsonObject o = e.getAsJsonObject();
            Kid k = GSON.fromJson(o, Kid.class);
            k.beautyWeek = week(today);
            k.lightDay = today;
            k.stageStartDay = today - o.get("stageDays").getAsInt();
            installTasks(k, stages);
            JsonObject progress = o.getAsJsonObject("progress");
            for (Map.Entry<String, JsonElement> pe : progress.entrySet()) {
                TaskRow t = findTask(k, Integer.parseInt(pe.getKey()));
                JsonArray v = pe.getValue().getAsJsonArray();
                t.progress = v.get(0).getAsInt();
                t.status = v.get(1).getAsInt();
            }
            for (TaskRow t : k.tasks) {
                if (t.stage < k.taskStage && t.rootTaskId != 0 && !t.template) {
                    t.progress = t.goal;
                    t.status = 1;
                }
            }
            for (TaskRow t : k.tasks) {
                if (t.rootTaskId == 0) {
                    t.status = childrenDone(k, t) ? 1 : 0;
                }
            }
            kids.put(k.kidId, k);
        }
        for (JsonElement e : seed.getAsJsonArray("diaries")) {
            JsonObject o = e.getAsJsonObject();
            Diary d = GSON.fromJson(o, Diary.class);
            d.diaryId = nextDiaryId++;
            d.parentId = kids.get(d.kidId).parentId;
            d.publishTime = now - o.get("hoursAgo").getAsLong() * 3600;
            diaries.add(d);
        }
        int announceId = 1;
        for (JsonElement e : seed.getAsJsonArray("announces")) {
            JsonObject o = e.getAsJsonObject();
            Announce a = GSON.fromJson(o, Announce.class);
            a.announceId = announceId++;
            a.announceTime = now - o.get("hoursAgo").getAsLong() * 3600;
            a.pic = seedPicture("announce_" + a.announceId + ".png");
            a.content = "<h3>" + a.title + "</h3><p>" + a.desc + "</p>";
            announces.add(a);
        }
        int missionId = 1;
        for (JsonElement e : seed.getAsJsonArray("missions")) {
            JsonObject o = e.getAsJsonObject();
            Mission m = GSON.fromJson(o, Mission.class);
            m.id = missionId++;
            m.time = now - o.get("daysAgo").getAsLong() * 86400;
            missions.put(m.id, m);
        }
        for (Map.Entry<String, JsonElement> te : seed.getAsJsonObject("lessons").entrySet()) {
            int tagId = Integer.parseInt(te.getKey());
            int idx = 0;
            for (JsonElement e : te.getValue().getAsJsonArray()) {
                Lesson l = GSON.fromJson(e, Lesson.class);
                l.lessonId = tagId * 100 + (++idx);
                l.tagId = tagId;
                l.cover = seedPicture("lesson_" + l.lessonId + ".png");
                l.videoUrl = seedPicture("video/lesson_" + l.lessonId + ".mp4");
                l.createTime = now - idx * 86400L;
                lessons.put(l.lessonId, l);
            }
        }
        int msgId = 1;
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject o = e.getAsJsonObject();
            Msg m = new Msg();
            m.id = msgId++;
            m.parentId = o.get("parentId").getAsInt();
            m.title = o.get("title").getAsString();
            m.content = o.get("content").getAsString();
            m.createTime = now - o.get("hoursAgo").getAsLong() * 3600;
            m.read = o.get("read").getAsInt() != 0;
            messages.add(m);
        }
    }

    /** Builds the tasks of all three stages for a kid from the stage templates. */
    private static void installTasks(Kid k, JsonArray stages) {
        for (JsonElement se : stages) {
            JsonObject so = se.getAsJsonObject();
            int stage = so.get("stage").getAsInt();
            int m = 0;
            for (JsonElement me : so.getAsJsonArray("medals")) {
                JsonObject mo = me.getAsJsonObject();
                m++;
                TaskRow medal = new TaskRow();
                medal.taskId = k.kidId * 1000 + stage * 100 + m * 10;
                medal.stage = stage;
                medal.name = mo.get("name").getAsString();
                medal.desc = mo.get("desc").getAsString();
                medal.medalUrl = mo.get("medalUrl").getAsString();
                k.tasks.add(medal);
                int c = 0;
                for (JsonElement ce : mo.getAsJsonArray("children")) {
                    JsonObject co = ce.getAsJsonObject();
                    TaskRow t = new TaskRow();
                    t.taskId = medal.taskId + (++c);
                    t.stage = stage;
                    t.name = co.get("name").getAsString();
                    t.desc = "";
                    t.medalUrl = "";
                    t.type = co.get("type").getAsInt();
                    t.goal = co.get("goal").getAsInt();
                    t.rootTaskId = medal.taskId;
                    t.template = co.has("template") && co.get("template").getAsInt() == 1;
                    k.tasks.add(t);
                }
            }
        }
    }

    // ---------------------------------------------------------------- dispatch

    synchronized Reply handle(String method, String path, Map<String, String> params) {
        try {
            return dispatch(method, path, params);
        } catch (Refused r) {
            return r.reply;
        }
    }

    private Reply dispatch(String method, String path, Map<String, String> params) {
        if (path.startsWith("/lesson/detail/") && "GET".equals(method)) {
            return lessonDetail(path.substring("/lesson/detail/".length()));
        }
        switch (method + " " + path) {
            case "POST /login/smsVerify": return smsVerify(params);
            case "POST /login/login": return login(params);
            case "POST /login/logout": return logout(params);
            case "POST /login/getUploadToken": return uploadToken(params);
            case "GET /login/registerStatus": return registerStatus(params);
            case "GET /lesson/list": return lessonList(params);
            case "GET /task/kidTasks": return kidTasks(params);
            case "POST /task/addBeauty": return addBeauty(params);
            case "GET /task/kidsNames": return kidsNames(params);
            case "POST /task/lightTask": return lightTask(params);
            case "GET /task/lastStageDuration": return lastStageDuration(params);
            case "POST /task/resetTask": return resetTask(params);
            case "GET /personal/expireTime": return expireTime(params);
            case "PUT /personal/updateInfo": return updateInfo(params);
            case "GET /personal/kidsInfo": return kidsInfo(params);
            case "GET /personal/parentInfo": return parentInfo(params);
            case "POST /personal/likeTeacher": return likeTeacher(params);
            case "PUT /personal/updateKidAvatar": return updateKidAvatar(params);
            case "GET /personal/messages": return messages(params);
            case "POST /diary/diary": return publishDiary(params);
            case "DELETE /diary/diary": return deleteDiary(params);
            case "GET /diary/list": return diaryList(params);
            case "GET /diary/announce": return announceList(params);
            case "GET /personal/kidClassMissions": return classMissions(params);
            case "GET /personal/kidClassMissionDetail": return classMissionDetail(params);
            case "POST /order/promote": return promote(params);
            case "GET /order/memberPrice": return memberPrice(params);
            case "POST /order/notify": return payNotify(params);
            default: return fail(1016, "接口不存在");
        }
    }

    // ---------------------------------------------------------------- login

    /** The parent of the phoneNumber param who may log in; refuses with 1003, 1005 or 1006. */
    private Parent loginParent(Map<String, String> params) {
        String phone = str(params, "phoneNumber");
        if (phone == null || !phone.matches("\\d{11}")) {
            throw new Refused(1003);
        }
        Parent p = parentsByPhone.get(phone);
        if (p == null) {
            throw new Refused(1005);
        }
        if (p.status == 1) {
            throw new Refused(1006);
        }
        return p;
    }

    private Reply smsVerify(Map<String, String> params) {
        String phone = loginParent(params).phone;
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[sms] " + phone + " -> " + code);
        return ok(null);
    }

    private Reply login(Map<String, String> params) {
        Parent p = loginParent(params);
        String code = str(params, "verifyCode");
        String sent = smsCodes.get(p.phone);
        if (code == null || sent == null || !sent.equals(code)) {
            return fail(1007);
        }
        return ok(obj("token", newToken(p)));
    }

    private Reply logout(Map<String, String> params) {
        String token = str(params, "token");
        if (token == null || !tokens.containsKey(token)) {
            return fail(1001);
        }
        tokens.remove(token);
        return ok(null);
    }

    private Reply uploadToken(Map<String, String> params) {
        auth(params);
        return ok(obj("uploadToken", storage.token()));
    }

    private Reply registerStatus(Map<String, String> params) {
        String phone = str(params, "phoneNumber");
        if (phone == null) {
            return fail(1003);
        }
        Parent p = parentsByPhone.get(phone);
        return ok(obj("status", p == null ? 0 : p.status));
    }

    // ---------------------------------------------------------------- lessons

    private Reply lessonList(Map<String, String> params) {
        Integer tagId = intParam(params, "tagId");
        List<Lesson> list = new ArrayList<>();
        for (Lesson l : lessons.values()) {
            if (tagId != null && l.tagId == tagId) {
                list.add(l);
            }
        }
        return ok(page(list, params, l -> obj("lessonId", l.lessonId, "lessonTitle", l.title, "lessonCover", l.cover,
                "lessonIntro", l.intro, "price", l.price, "lessonCreateTime", l.createTime,
                "videoDuration", l.videoDuration, "videoUrl", l.videoUrl)));
    }

    private Reply lessonDetail(String idText) {
        Integer id = parseInt(idText);
        Lesson l = id == null ? null : lessons.get(id);
        if (l == null) {
            return fail(1002);
        }
        return ok(obj("id", l.lessonId, "lessonTitle", l.title, "lessonIntro", l.intro, "lessonCover", l.cover,
                "videoUrl", l.videoUrl, "videoDuration", l.videoDuration, "price", l.price,
                "lessonCreateTime", l.createTime, "cateId", l.tagId, "isBuy", false, "isRecord", false));
    }

    // ---------------------------------------------------------------- tasks

    private Reply kidTasks(Map<String, String> params) {
        Parent p = auth(params);
        Kid k = ownKid(p, params);
        tick(k);
        JsonArray tasks = new JsonArray();
        for (TaskRow t : k.tasks) {
            if (t.stage == k.taskStage) {
                tasks.add(obj("taskId", t.taskId, "taskName", t.name, "taskGoal", t.goal,
                        "taskProgress", t.progress, "taskStatus", t.status, "taskType", t.type,
                        "rootTaskId", t.rootTaskId, "isTempleTask", t.template ? 1 : 0, "medalUrl", t.medalUrl));
            }
        }
        return ok(obj("kidProfile", kidProfile(k), "tasks", tasks, "beautyRemain", k.beautyRemain,
                "taskLightRemain", k.taskLightRemain));
    }

    private Reply addBeauty(Map<String, String> params) {
        Parent p = auth(params);
        Kid k = ownKid(p, params);
        if (!k.member) {
            return fail(1013);
        }
        tick(k);
        if (k.beautyRemain <= 0) {
            return fail(1015);
        }
        k.kidBeauty++;
        k.beautyRemain--;
        return ok(null);
    }

    private Reply kidsNames(Map<String, String> params) {
        Parent p = auth(params);
        JsonArray arr = new JsonArray();
        for (Kid k : kids.values()) {
            if (k.parentId == p.parentId) {
                arr.add(obj("kidId", k.kidId, "kidName", k.kidName));
            }
        }
        return ok(arr);
    }

    private Reply lightTask(Map<String, String> params) {
        Parent p = auth(params);
        Kid k = ownKid(p, params);
        if (!k.member) {
            return fail(1013);
        }
        TaskRow t = findTask(k, intOr(params, "taskId"));
        if (t == null || t.rootTaskId == 0 || t.template || t.stage != k.taskStage) {
            return fail(1002);
        }
        tick(k);
        long today = today();
        if (t.status != 0) {
            return fail(1018);
        }
        if (t.type == 1 && t.lastLitDay == today) {
            return fail(1019);
        }
        if (t.type == 2 && k.taskLightRemain <= 0) {
            return fail(1015);
        }
        t.progress++;
        t.lastLitDay = today;
        if (t.type == 2) {
            k.taskLightRemain--;
        }
        k.kidBeauty += 5;
        int stageState = 0;
        if (t.progress >= t.goal) {
            t.status = 1;
            TaskRow medal = findTask(k, t.rootTaskId);
            if (medal.status != 1 && childrenDone(k, medal)) {
                medal.status = 1;
                stageState = 1;
                if (k.taskStage < 3 && medalsDone(k, k.taskStage)) {
                    k.lastStageDuration = (int) Math.max(1, today - k.stageStartDay);
                    k.taskStage++;
                    k.stageStartDay = today;
                    stageState = 2;
                }
            }
        }
        return ok(obj("stageState", stageState));
    }

    private Reply lastStageDuration(Map<String, String> params) {
        Parent p = auth(params);
        Kid k = ownKid(p, params);
        return ok(obj("duration", k.lastStageDuration));
    }

    private Reply resetTask(Map<String, String> params) {
        Parent p = auth(params);
        Kid k = ownKid(p, params);
        TaskRow t = findTask(k, intOr(params, "taskId"));
        if (t == null || t.rootTaskId == 0 || t.stage != k.taskStage) {
            return fail(1002);
        }
        if (t.status != 2) {
            return fail(1020);
        }
        t.status = 0;
        t.progress = 0;
        t.lastLitDay = -1;
        return ok(obj("stageState", 0));
    }

    // ---------------------------------------------------------------- personal

    private Reply expireTime(Map<String, String> params) {
        Parent p = auth(params);
        return ok(obj("expireTime", p.expireTime));
    }

    private Reply updateInfo(Map<String, String> params) {
        Parent p = auth(params);
        String nickname = str(params, "nickname");
        if (nickname != null) {
            p.name = nickname;
            p.nickname = nickname;
        }
        String avatar = str(params, "avatarUrl");
        if (avatar != null) {
            p.avatar = avatar;
        }
        return ok(null);
    }

    private Reply kidsInfo(Map<String, String> params) {
        Parent p = auth(params);
        JsonArray arr = new JsonArray();
        for (Kid k : kids.values()) {
            if (k.parentId != p.parentId) {
                continue;
            }
            tick(k);
            Teacher t = teachers.get(k.teacherId);
            JsonArray inStage = new JsonArray();
            for (TaskRow r : k.tasks) {
                if (r.stage == k.taskStage && r.rootTaskId == 0) {
                    inStage.add(obj("taskId", r.taskId, "taskName", r.name, "isFinished", r.status == 1,
                            "taskDesc", r.desc, "medalUrl", r.medalUrl));
                }
            }
            arr.add(obj("kidProfile", kidProfile(k), "teacherProfile", teacherProfile(t), "tasksInStage", inStage));
        }
        return ok(arr);
    }

    private Reply parentInfo(Map<String, String> params) {
        Parent p = auth(params);
        int unread = 0;
        for (Msg m : messages) {
            if (m.parentId == p.parentId && !m.read) {
                unread++;
            }
        }
        return ok(obj("unreadCount", unread, "parentId", p.parentId, "name", p.name, "nickname", p.nickname,
                "avatar", p.avatar, "phoneNumber", p.phone));
    }

    private Reply likeTeacher(Map<String, String> params) {
        Parent p = auth(params);
        Teacher t = teachers.get(intOr(params, "teacherId"));
        if (t == null) {
            return fail(1002);
        }
        boolean teachesMine = false;
        for (Kid k : kids.values()) {
            if (k.parentId == p.parentId && k.teacherId == t.teacherId) {
                teachesMine = true;
            }
        }
        if (!teachesMine) {
            return fail(1013);
        }
        if (t.likeRemain <= 0) {
            return fail(1015);
        }
        t.likeCount++;
        t.likeRemain--;
        return ok(null);
    }

    private Reply updateKidAvatar(Map<String, String> params) {
        Parent p = auth(params);
        Kid k = kids.get(intOr(params, "kidId"));
        if (k == null || k.parentId != p.parentId) {
            return fail(1013);
        }
        String avatar = str(params, "avatarUrl");
        if (avatar != null) {
            k.kidAvatar = avatar;
        }
        return ok(null);
    }

    private Reply messages(Map<String, String> params) {
        Parent p = auth(params);
        List<Msg> mine = new ArrayList<>();
        for (Msg m : messages) {
            if (m.parentId == p.parentId) {
                mine.add(m);
            }
        }
        mine.sort(Comparator.comparingLong((Msg m) -> m.createTime).thenComparingInt(m -> m.id).reversed());
        return ok(page(mine, params, m -> {
            JsonObject row = obj("id", m.id, "title", m.title, "content", m.content,
                    "createTime", formatTime(m.createTime), "isRead", m.read ? 1 : 0);
            // The parent has now seen this message.
            m.read = true;
            return row;
        }));
    }

    // ---------------------------------------------------------------- diaries

    private Reply publishDiary(Map<String, String> params) {
        Parent p = auth(params);
        String pics = str(params, "diaryPic");
        if (pics == null) {
            return fail(1010);
        }
        String content = str(params, "diaryContent");
        if (content == null) {
            return fail(1011);
        }
        if (content.codePointCount(0, content.length()) > 200) {
            return fail(1012);
        }
        Kid k = kids.get(intOr(params, "kidId"));
        if (k == null || k.parentId != p.parentId) {
            return fail(1013);
        }
        addDiary(k, content, pics);
        return ok(null);
    }

    private void addDiary(Kid k, String content, String images) {
        Diary d = new Diary();
        d.diaryId = nextDiaryId++;
        d.parentId = k.parentId;
        d.kidId = k.kidId;
        d.diaryContent = content;
        d.images = images;
        d.publishTime = now();
        diaries.add(d);
    }

    private Reply deleteDiary(Map<String, String> params) {
        Parent p = auth(params);
        Integer id = intParam(params, "diaryId");
        Diary found = null;
        for (Diary d : diaries) {
            if (id != null && d.diaryId == id) {
                found = d;
            }
        }
        if (found == null) {
            return fail(1002);
        }
        if (found.parentId != p.parentId) {
            return fail(1013);
        }
        diaries.remove(found);
        return ok(null);
    }

    private Reply diaryList(Map<String, String> params) {
        Parent p = auth(params);
        boolean mine = intOr(params, "isMine") == 1;
        List<Diary> list = new ArrayList<>();
        for (Diary d : diaries) {
            if (!mine || d.parentId == p.parentId) {
                list.add(d);
            }
        }
        list.sort(Comparator.comparingLong((Diary d) -> d.publishTime).thenComparingInt(d -> d.diaryId).reversed());
        return ok(page(list, params, d -> {
            Parent publisher = parentsById.get(d.parentId);
            School s = schools.get(kids.get(d.kidId).schoolId);
            String images = d.images;
            int comma = images.indexOf(',');
            return obj("diaryId", d.diaryId, "publisherId", d.parentId, "publisherName", publisher.nickname,
                    "publisherAvatar", publisher.avatar, "schoolName", s.schoolName, "areaName", s.areaName,
                    "diaryContent", d.diaryContent, "diaryPic", comma < 0 ? images : images.substring(0, comma),
                    "images", images, "publishTime", d.publishTime);
        }));
    }

    private Reply announceList(Map<String, String> params) {
        auth(params);
        List<Announce> list = new ArrayList<>(announces);
        list.sort(Comparator.comparingLong((Announce a) -> a.announceTime).reversed());
        return ok(page(list, params, a -> obj("announceId", a.announceId, "announceTime", a.announceTime,
                "announcerType", 1, "announceTitle", a.title, "announceDesc", a.desc, "announcePic", a.pic,
                "announceUrl", "", "announceContent", a.content)));
    }

    private Reply classMissions(Map<String, String> params) {
        Parent p = auth(params);
        Kid k = ownKid(p, params);
        List<Mission> list = new ArrayList<>();
        for (Mission m : missions.values()) {
            if (m.kidId == k.kidId) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingLong((Mission m) -> m.time).reversed());
        return ok(page(list, params, m -> obj("id", m.id, "className", m.className, "title", m.title,
                "content", m.content, "time", formatTime(m.time))));
    }

    private Reply classMissionDetail(Map<String, String> params) {
        Parent p = auth(params);
        Mission m = missions.get(intOr(params, "id"));
        if (m == null) {
            return fail(1002);
        }
        if (kids.get(m.kidId).parentId != p.parentId) {
            return fail(1013);
        }
        JsonArray subs = new JsonArray();
        int i = 0;
        for (SubMission s : m.subs) {
            i++;
            subs.add(obj("id", m.id * 10 + i, "title", s.title, "content", s.content, "time", formatTime(m.time),
                    "type", s.type, "pid", m.id));
        }
        return ok(obj("id", m.id, "title", m.title, "content", m.content, "className", m.className,
                "time", formatTime(m.time), "subMissions", subs));
    }

    // ---------------------------------------------------------------- orders

    private Reply memberPrice(Map<String, String> params) {
        auth(params);
        return ok(obj("price", memberPrice));
    }

    private Reply promote(Map<String, String> params) {
        Parent p = auth(params);
        String payType = str(params, "payType");
        if (!"alipay".equals(payType) && !"wechat".equals(payType)) {
            return fail(1022, "订单生成失败：不支持的支付方式");
        }
        Kid k = kids.get(intOr(params, "kidId"));
        if (k == null || k.parentId != p.parentId) {
            return fail(1013, "无该操作权限：不是您的宝贝");
        }
        long now = now();
        Order o = new Order();
        o.orderId = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(now * 1000))
                + String.format(Locale.ROOT, "%04d", ++orderSeq);
        o.parentId = p.parentId;
        o.kidId = k.kidId;
        o.payType = payType;
        o.price = memberPrice;
        o.createTime = now;
        o.paid = false;
        orders.add(o);
        String amount = String.format(Locale.ROOT, "%.2f", o.price);
        if ("alipay".equals(payType)) {
            return ok(obj("result", "out_trade_no=" + o.orderId + "&total_amount=" + amount
                    + "&subject=会员&body=" + k.kidName + "会员&timestamp=" + now + "&notify_url=" + notifyUrl));
        }
        String nonce = hex(16);
        String prepayId = "wx" + o.orderId;
        String timestamp = String.valueOf(now);
        // The sign is a plain SHA-1 hex of these fields with no secret in it, unlike WeChat Pay's
        // app-payment sign, which hashes the sorted fields together with the merchant key.
        String toSign = "appid=" + wechatAppId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + wechatPartnerId + "&prepayid=" + prepayId + "&timestamp=" + timestamp;
        JsonObject pay = obj("appid", wechatAppId, "noncestr", nonce, "package", "Sign=WXPay",
                "partnerid", wechatPartnerId, "prepayid", prepayId, "timestamp", timestamp, "sign", sha1(toSign));
        return ok(obj("result", pay));
    }

    /** The payment service's notification of a paid order: the order's kid a member, its parent paying. */
    private Reply payNotify(Map<String, String> params) {
        String orderId = str(params, "out_trade_no");
        for (Order o : orders) {
            if (o.orderId.equals(orderId)) {
                if ("TRADE_SUCCESS".equals(str(params, "trade_status")) && !o.paid) {
                    o.paid = true;
                    kids.get(o.kidId).member = true;
                    makePaying(parentsById.get(o.parentId));
                }
                return ok(null);
            }
        }
        return fail(1002);
    }

    /** A paying parent (status 3) with a membership that runs a year from now. */
    private static void makePaying(Parent p) {
        p.status = 3;
        p.expireTime = now() + 365 * 86400L;
    }

    // ---------------------------------------------------------------- test hooks

    synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized String issueToken(String phone) {
        Parent p = parentsByPhone.get(phone);
        if (p == null || p.status < 2) {
            throw new IllegalArgumentException("no parent who may log in with phone " + phone);
        }
        return newToken(p);
    }

    synchronized void setKidMember(int kidId, boolean member) {
        Kid k = kids.get(kidId);
        if (k == null) {
            throw new IllegalArgumentException("no kid " + kidId);
        }
        k.member = member;
    }

    synchronized void makeParentPaying(String phone) {
        makePaying(parentsByPhone.get(phone));
    }

    synchronized void failKidTask(int kidId, int taskId) {
        Kid k = kids.get(kidId);
        TaskRow t = k == null ? null : findTask(k, taskId);
        if (t == null || t.rootTaskId == 0) {
            throw new IllegalArgumentException("no child task " + taskId + " of kid " + kidId);
        }
        t.status = 2;
        TaskRow medal = findTask(k, t.rootTaskId);
        medal.status = childrenDone(k, medal) ? 1 : 0;
    }

    synchronized boolean tokenValid(String token) {
        return token != null && tokens.containsKey(token);
    }

    synchronized int orderCount() {
        return orders.size();
    }

    synchronized void addDiaryWithoutPictures(int kidId, String content) {
        addDiary(kids.get(kidId), content, "");
    }

    /** A new, unread message for the parent, as the server stores one before it pushes. */
    synchronized void addMessage(String phone, String title, String content) {
        Msg m = new Msg();
        for (Msg old : messages) {
            m.id = Math.max(m.id, old.id);
        }
        m.id++;
        m.parentId = parentsByPhone.get(phone).parentId;
        m.title = title;
        m.content = content;
        m.createTime = now();
        messages.add(m);
    }

    /** Whether the seed hands out a picture of this name (under picBaseUrl), which /pic/ draws as a placeholder. */
    boolean isSeedPicture(String name) {
        return seedPictures.contains(name);
    }

    // ---------------------------------------------------------------- helpers

    private String seedPicture(String name) {
        seedPictures.add(name);
        return picBaseUrl + name;
    }

    private String newToken(Parent p) {
        String token = hex(16);
        tokens.put(token, p.parentId);
        return token;
    }

    /** The parent the token param belongs to; refuses with 1001 when there is none. */
    private Parent auth(Map<String, String> params) {
        String token = str(params, "token");
        Integer id = token == null ? null : tokens.get(token);
        Parent p = id == null ? null : parentsById.get(id);
        if (p == null) {
            throw new Refused(1001);
        }
        return p;
    }

    /** The kidId param's kid; refuses with 1002 when there is none, 1013 when it is not the parent's. */
    private Kid ownKid(Parent p, Map<String, String> params) {
        Kid k = kids.get(intOr(params, "kidId"));
        if (k == null) {
            throw new Refused(1002);
        }
        if (k.parentId != p.parentId) {
            throw new Refused(1013);
        }
        return k;
    }

    /** Refills the daily task-light and weekly beauty allowances when a new server day/week starts. */
    private void tick(Kid k) {
        long today = today();
        if (k.lightDay != today) {
            k.lightDay = today;
            k.taskLightRemain = k.lightDaily;
        }
        if (k.beautyWeek != week(today)) {
            k.beautyWeek = week(today);
            k.beautyRemain = k.beautyWeekly;
        }
    }

    private static TaskRow findTask(Kid k, int taskId) {
        for (TaskRow t : k.tasks) {
            if (t.taskId == taskId) {
                return t;
            }
        }
        return null;
    }

    private static boolean childrenDone(Kid k, TaskRow medal) {
        for (TaskRow t : k.tasks) {
            if (t.rootTaskId == medal.taskId && !t.template && t.status != 1) {
                return false;
            }
        }
        return true;
    }

    private static boolean medalsDone(Kid k, int stage) {
        for (TaskRow t : k.tasks) {
            if (t.stage == stage && t.rootTaskId == 0 && t.status != 1) {
                return false;
            }
        }
        return true;
    }

    private JsonObject kidProfile(Kid k) {
        School s = schools.get(k.schoolId);
        return obj("kidId", k.kidId, "kidName", k.kidName, "kidAvatar", k.kidAvatar, "kidGender", k.kidGender,
                "kidAge", k.kidAge, "kidBeauty", k.kidBeauty, "likeFromTeacher", k.likeFromTeacher,
                "taskStage", k.taskStage, "rankInSchoolWeekly", k.rankInSchoolWeekly,
                "rankGlogalMonthly", k.rankGlogalMonthly, "isMember", k.member ? 1 : 0,
                "school", obj("schoolId", s.schoolId, "schoolName", s.schoolName));
    }

    private static JsonObject teacherProfile(Teacher t) {
        return obj("teacherId", t.teacherId, "teacherName", t.teacherName, "teacherAvatar", t.teacherAvatar,
                "classCount", t.classCount, "likeRemain", t.likeRemain, "likeCount", t.likeCount,
                "studentCount", t.studentCount, "isVerify", t.isVerify);
    }

    /** The pageNo param's page of the items; toRow makes the rows of that page only. */
    private static <T> JsonObject page(List<T> items, Map<String, String> params, Function<T, JsonElement> toRow) {
        Integer n = intParam(params, "pageNo");
        int pageNo = n == null || n < 1 ? 1 : n;
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * PAGE_SIZE; i < items.size() && i < pageNo * PAGE_SIZE; i++) {
            list.add(toRow.apply(items.get(i)));
        }
        JsonObject page = obj("pageNo", pageNo, "pageSize", PAGE_SIZE, "firstPage", pageNo == 1,
                "lastPage", pageNo * PAGE_SIZE >= items.size());
        return obj("page", page, "list", list);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            JsonElement e;
            if (v == null) {
                e = JsonNull.INSTANCE;
            } else if (v instanceof JsonElement) {
                e = (JsonElement) v;
            } else if (v instanceof Number) {
                e = new JsonPrimitive((Number) v);
            } else if (v instanceof Boolean) {
                e = new JsonPrimitive((Boolean) v);
            } else {
                e = new JsonPrimitive(v.toString());
            }
            o.add((String) kv[i], e);
        }
        return o;
    }

    /** A param's value, or null when it is missing, "" or the text "null". */
    static String str(Map<String, String> params, String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() || "null".equals(v) ? null : v;
    }

    private static Integer intParam(Map<String, String> params, String name) {
        return parseInt(str(params, name));
    }

    private static int intOr(Map<String, String> params, String name) {
        Integer v = intParam(params, name);
        return v == null ? -1 : v;
    }

    private static Integer parseInt(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ROOT, "%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String sha1(String s) {
        try {
            return toHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String formatTime(long unixSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(unixSeconds * 1000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long today() {
        return LocalDate.now().toEpochDay();
    }

    /** Monday-based week number (day 0, 1970-01-01, was a Thursday). */
    private static long week(long epochDay) {
        return Math.floorDiv(epochDay + 3, 7L);
    }

    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(0, "ok");
        MESSAGES.put(1001, "登录认证失败");
        MESSAGES.put(1002, "id不存在");
        MESSAGES.put(1003, "手机号格式错误");
        MESSAGES.put(1005, "手机号未注册");
        MESSAGES.put(1006, "手机号未开通功能");
        MESSAGES.put(1007, "验证码不正确");
        MESSAGES.put(1010, "日记无配图");
        MESSAGES.put(1011, "日记无内容");
        MESSAGES.put(1012, "日记内容太长");
        MESSAGES.put(1013, "无该操作权限");
        MESSAGES.put(1015, "已到达上限");
        MESSAGES.put(1016, "程序错误");
        MESSAGES.put(1018, "任务不是进行中");
        MESSAGES.put(1019, "今日已点亮过任务");
        MESSAGES.put(1020, "任务没有失败");
        MESSAGES.put(1022, "订单生成失败");
    }

    static Reply ok(JsonElement data) {
        return new Reply(0, "ok", data == null ? new JsonObject() : data);
    }

    static Reply fail(int code) {
        return fail(code, MESSAGES.get(code));
    }

    static Reply fail(int code, String message) {
        return new Reply(code, message, null);
    }
}
