/*
 * Exercises publishing a growth diary end to end under Robolectric. openPublish starts the app
 * from the splash screen with a stored session, makes kid 11 a member on the server and taps tab 3
 * to reach PublishActivity. Pictures come from playing the gallery and camera: choose taps the
 * grid's last cell and a popup button, and the test answers the resulting for-result intent
 * itself. After send is tapped, the tests wait for the success dialog, then check the diary model,
 * the rendered first row and the images the server returns. openPublish sets the main field, which
 * the first two tests read afterwards.
 */
package com.lanroro.mobile.chinababy;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.model.MyDiaryModel;
import com.lanroro.mobile.chinababy.ui.GrowthDiaryFragment;
import com.lanroro.mobile.chinababy.ui.PublishActivity;
import com.lanroro.mobile.chinababy.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job J20: publishing a growth diary from MainActivity's tab 3, against the backend stand-in. */
public class PublishTest extends AppTestBase {

    /** J20: a gallery picture, a camera picture and a text are published and head "my diaries" with both pictures, as stored. */
    @Test
    public void publishWithTwoPicturesShowsInMyDiaries() throws Exception {
        Activity publish = openPublish();

        // Two distinct left-half colours let each stored picture be matched back to its source
        // file.
        File blue = png(0x3366cc);
        File green = png(0x66cc33);
        pickFromGallery(publish, blue);
        takeWithCamera(publish, green);
        // Two pictures plus the add cell make three grid items.
        assertEquals(3, ((GridView) publish.findViewById(R.id.grid)).getAdapter().getCount());
        ((EditText) publish.findViewById(R.id.publish_content)).setText("第一次自己系鞋带");
        // 8/200 means the eight characters typed are counted against a limit of 200.
        assertEquals("8/200", ((TextView) publish.findViewById(R.id.text_num)).getText().toString());

        long start = System.currentTimeMillis();
        publish.findViewById(R.id.title_right).performClick();
        // The success dialog appears only after both uploads and the diary post have finished, so
        // the printed time covers all three.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        System.out.println("[publish] two uploads and the post took " + (System.currentTimeMillis() - start) + " ms");
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(texts(done.getWindow().getDecorView()).contains("发布成功"));
        clickText(done.getWindow().getDecorView(), "确定");
        // Confirming the dialog finishes the publish screen and returns to main.
        assertTrue(publish.isFinishing());

        await(() -> {
            Fragment diary = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_INDEX1_FRAGMENT);
            Fragment mine = diary == null ? null
                    : diary.getChildFragmentManager().findFragmentByTag(GrowthDiaryFragment.TAG_INDEX2_FRAGMENT);
            // The list must hold 10 diaries with the new text first, which shows it was reloaded
            // after publishing and that the "my diaries" child fragment is the one visible.
            return mine != null && mine.isVisible() && MyDiaryModel.getInstence().myDiaryList.size() == 10
                    && "第一次自己系鞋带".equals(MyDiaryModel.getInstence().myDiaryList.get(0).diaryContent);
        });
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_INDEX1_FRAGMENT)
                .getChildFragmentManager().findFragmentByTag(GrowthDiaryFragment.TAG_INDEX2_FRAGMENT);
        ListView list = ((PullToRefreshListView) mine.getView().findViewById(R.id.list)).getRefreshableView();
        // The first row is built straight from the adapter, so the check does not depend on the
        // list having been laid out.
        View first = list.getAdapter().getView(0, null, list);
        assertTrue(texts(first).contains("第一次自己系鞋带"));
        ViewGroup pictures = (ViewGroup) first.findViewById(R.id.ll_img_container);
        // The second image slot is shown and the third hidden, which matches exactly two pictures.
        assertEquals(View.VISIBLE, pictures.getChildAt(1).getVisibility());
        assertEquals(View.GONE, pictures.getChildAt(2).getVisibility());
        // The stored URLs are comma separated. Each starts with the picture base URL plus icon_
        // and ends with _64x48, the size of the generated PNGs.
        String[] images = MyDiaryModel.getInstence().myDiaryList.get(0).images.split(",");
        assertTrue(images[0].startsWith(Config.PIC_BASE_URL + "icon_") && images[0].endsWith("_64x48"));
        assertTrue(images[1].startsWith(Config.PIC_BASE_URL + "icon_") && images[1].endsWith("_64x48"));
        // The bytes served for each URL must decode to the same image that was picked or captured,
        // in that order.
        assertServes(images[0], ImageIO.read(blue));
        assertServes(images[1], ImageIO.read(green));
    }

    /**
     * J20: an upload the storage refuses publishes nothing; a second tap while uploading publishes nothing more; a tab
     * chosen right after the success dialog does not stop "my diaries" from being shown in the diary tab.
     */
    @Test
    public void publishesOnceAndOnlyWhatIsStored() throws Exception {
        Activity publish = openPublish();
        pickFromGallery(publish, png(0x3366cc));
        ((EditText) publish.findViewById(R.id.publish_content)).setText("只发一次");
        View send = publish.findViewById(R.id.title_right);
        // This lets pending main-looper work run before the upload token is swapped.
        settle(300);
        String token = Account.getInstance().uploadToken;
        // The storage refuses this token, so the upload fails with 上传失败, nothing is posted, and
        // the loading view must be hidden again.
        Account.getInstance().uploadToken = "expired";
        send.performClick();
        await(() -> "上传失败".equals(lastToast()));
        assertEquals(View.GONE, publish.findViewById(R.id.laoding).getVisibility());

        Account.getInstance().uploadToken = token;
        // This is a second tap while the first upload is still running. The list check below shows
        // that only one diary was added.
        send.performClick();
        send.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        settle(500);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Switching to tab1 straight after confirming must not keep the diary list from loading.
        main.findViewById(R.id.tab1).performClick();
        await(() -> MyDiaryModel.getInstence().myDiaryList.size() == 10);
        assertEquals("只发一次", MyDiaryModel.getInstence().myDiaryList.get(0).diaryContent);
        // The second entry is the newest diary that was there before, so exactly one new diary was
        // added.
        assertEquals("今天小明自己整理了玩具，还帮妈妈摆好了碗筷。", MyDiaryModel.getInstence().myDiaryList.get(1).diaryContent);
        // Only one picture was picked, so images holds a single URL with no comma.
        assertServes(MyDiaryModel.getInstence().myDiaryList.get(0).images, ImageIO.read(png(0x3366cc)));
    }

    /** J20 refusals: no text, emoji, no picture; nothing is posted. */
    @Test
    public void publishNeedsTextAndAPicture() throws Exception {
        signIn("13800000003");
        Activity publish = launch(PublishActivity.class);
        View send = publish.findViewById(R.id.title_right);
        send.performClick();
        assertEquals("请输入文字", lastToast());
        EditText text = (EditText) publish.findViewById(R.id.publish_content);
        // An emoji surrogate pair is rejected as it is typed, and the field is cleared back to
        // empty.
        text.setText("\uD83D\uDE00");
        assertEquals("不支持输入表情", lastToast());
        assertEquals("", text.getText().toString());
        text.setText("好");
        send.performClick();
        assertEquals("请选择图片", lastToast());
        // The refusals happen before any upload, so the loading view never appears.
        assertEquals(View.GONE, publish.findViewById(R.id.laoding).getVisibility());
    }

    /** Membership gate (J33): a non-member's tab 3 gets the recharge dialog, not the publish screen. */
    @Test
    public void nonMemberGetsRechargeDialog() throws Exception {
        storeSession("13800000003");
        MainActivity main = (MainActivity) follow(launch(SplashActivity.class));
        // A non-zero kidid shows that the kid list has loaded.
        await(() -> MyApplication.kidid != 0);
        drainStarted(main);
        main.findViewById(R.id.tab3).performClick();
        assertFalse(Account.getInstance().isMember());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还不是会员，开通会员即可使用"));
        // No activity starts: the recharge dialog replaces the publish screen.
        assertNull(nextStarted(main));
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity main;

    /** Starts the app with a stored session of a member's parent and opens 发布 from tab 3. */
    private Activity openPublish() throws Exception {
        storeSession("13800000003");
        // Kid 11 is made a member on the server before launch, so the session loads as a member.
        server.setKidMember(11, true);
        main = (MainActivity) follow(launch(SplashActivity.class));
        await(() -> Account.getInstance().isMember());
        drainStarted(main);
        main.findViewById(R.id.tab3).performClick();
        Activity publish = follow(main);
        assertTrue(publish instanceof PublishActivity);
        return publish;
    }

    /** Taps the grid's add slot, chooses the gallery and answers the picker with the file. */
    private void pickFromGallery(Activity publish, File picture) {
        ShadowActivity.IntentForResult pick = choose(publish, R.id.button2);
        // Either picker action is accepted.
        assertTrue(Intent.ACTION_PICK.equals(pick.intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction()));
        // The picker is answered with a file URI pointing at the generated PNG.
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Taps the grid's add slot, chooses 拍照 and plays the camera: writes the file to the content URI it is given. */
    private void takeWithCamera(Activity publish, File picture) throws Exception {
        ShadowActivity.IntentForResult capture = choose(publish, R.id.button1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // As a real camera would, the test writes the PNG into the content URI it was given, then
        // returns OK with no data.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ContentResolver.SCHEME_CONTENT, output.getScheme());
        try (OutputStream out = publish.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(picture.toPath()));
        }
        shadowOf(publish).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    private ShadowActivity.IntentForResult choose(Activity publish, int button) {
        GridView grid = (GridView) publish.findViewById(R.id.grid);
        // The last grid cell is the add slot.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, 0);
        // The add slot opens a popup window holding the source buttons, found through the
        // application's latest popup window.
        shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        return shadowOf(publish).getNextStartedActivityForResult();
    }

    /** A 64x48 PNG file, its left half of the given colour, as a gallery would hand it over. */
    private static File png(int left) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                // The left half takes the given colour and the right half a fixed one, so files
                // made with different colours differ.
                image.setRGB(x, y, x < 32 ? left : 0xcc6633);
            }
        }
        // The temp file is deleted when the JVM exits.
        File file = File.createTempFile("pick", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }
}
