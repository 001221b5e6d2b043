/*
 * Drives the résumé hub and its editor screens by hand under Robolectric, logged in before every
 * test. Each screen is built from the intent the previous one started (start, follow) and recorded
 * in screens, so back() can destroy finished screens and take the hub through restart. Section
 * gives the five list sections by their view ids, so one loop can add, edit and delete in each.
 * Network failures come from pointing AppContext.HOSTNAME_PORT at a closed local port. Server
 * state is checked by fetching the résumé JSON directly over HTTP.
 */
package com.oblavan.fesco.ui;

import static com.oblavan.fesco.Screens.click;
import static com.oblavan.fesco.Screens.find;
import static com.oblavan.fesco.Screens.shows;
import static com.oblavan.fesco.Screens.started;
import static com.oblavan.fesco.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.oblavan.fesco.Backend;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.common.pictureCrop.PictureCropMain;
import com.oblavan.fesco.common.pictureSelect.PictureSelectMain;
import com.oblavan.fesco.common.wheel.activity.MainActivity;
import com.oblavan.fesco.common.wheel.wheel.widget.WheelView;
import com.oblavan.fesco.jsonAnalytic.ResumeAnalytic;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The résumé screens driven as a user does, against the backend stand-in, logged in as the seeded account.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumeActivityTest {

    @Rule
    public Backend backend = new Backend();

    /** How far the clock moves each round while waiting: the screens answer after short delays. */
    private static final Duration TICK = Duration.ofMillis(100);

    /**
     * Controller of the hub, set by openResume() and used by back() to drive its restart.
     */
    private ActivityController<ResumeActivity> hub;
    private ResumeActivity resume;
    /**
     * Every screen built through start(), in order; back() tears down those that have finished.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** One list section: its editor, the hub's add button, list and row edit button, the editor's fields. */
    private record Section(Class<? extends Activity> editor, int add, int list, int modify, int title, int delete,
                           int[] edits, int[] picks) {}

    /**
     * Entries follow the hub's order: education, work, school duty, award, practice; SECTIONS[2]
     * is school duty. In each entry, edits[0] is the field that becomes the row's title, and the
     * last id in edits is the field given the length check.
     */
    private static final Section[] SECTIONS = {
            new Section(ResumeEduActivity.class, R.id.resume_edu_add, R.id.resume_education_linear, R.id.resume_edu_item_modify,
                    R.id.resume_edu_item_school_name, R.id.delete,
                    new int[]{R.id.resume_education_school_name, R.id.resume_education_major, R.id.resume_education_class},
                    new int[]{R.id.resume_education_entrance, R.id.resume_education_graduate, R.id.resume_education_edu}),
            new Section(ResumeWorkActivity.class, R.id.resume_work_add, R.id.resume_work_linear, R.id.resume_work_item_modify,
                    R.id.resume_work_item_company_name, R.id.resume_work_delete,
                    new int[]{R.id.work_company_name_edit, R.id.work_company_hy_edit, R.id.work_job_name_edit, R.id.work_address_edit,
                            R.id.work_duty_edit},
                    new int[]{R.id.work_in_time, R.id.work_out_time}),
            new Section(ResumeSchoolDutyActivity.class, R.id.resume_school_duty_add, R.id.resume_school_duty_linear,
                    R.id.resume_school_duty_modify, R.id.resume_school_duty_item_duty_name, R.id.school_duty_delete,
                    new int[]{R.id.school_duty_name_edit, R.id.school_duty_school_name_edit, R.id.school_duty_desc_edit},
                    new int[]{R.id.school_duty_in_time, R.id.school_duty_out_time}),
            new Section(ResumeSchoolAwardActivity.class, R.id.resume_school_award_add, R.id.resume_school_award_linear,
                    R.id.resume_school_award_modify, R.id.resume_school_award_item_award_name, R.id.school_award_delete,
                    new int[]{R.id.school_award_name_edit, R.id.school_award_school_name_edit, R.id.school_award_desc_edit},
                    new int[]{R.id.school_award_in_time}),
            new Section(ResumeSchoolProActivity.class, R.id.resume_school_social_practice_add,
                    R.id.resume_school_social_practice_linear, R.id.resume_school_social_pro_modify,
                    R.id.resume_school_social_pro_item_pro_name, R.id.school_pro_delete,
                    new int[]{R.id.school_pro_name_edit, R.id.school_pro_role_edit, R.id.school_pro_desc_edit},
                    new int[]{R.id.school_pro_in_time, R.id.school_pro_out_time}),
    };

    /**
     * Runs before each test, so every screen loads as the logged-in account.
     */
    @Before
    public void login() {
        Backend.login();
    }

    @Test
    public void showsEverySectionOfTheResume() {
        openResume();
        assertEquals("林浩然", text(resume, R.id.resume_user_name));
        assertEquals("1998", text(resume, R.id.resume_user_birth));
        assertEquals("离职-随时到岗", text(resume, R.id.resume_profession_intent));
        assertEquals("12-15k", text(resume, R.id.resume_profession_money));
        int[] lists = {R.id.resume_education_linear, R.id.resume_work_linear, R.id.resume_school_duty_linear,
                R.id.resume_school_award_linear, R.id.resume_school_social_practice_linear, R.id.resume_school_certificate_linear};
        // Expected row counts, index by index with lists: education 2, work 2, duty 1, award 2,
        // practice 1, certificate 2.
        int[] sizes = {2, 2, 1, 2, 1, 2};
        for (int i = 0; i < lists.length; i++) {
            assertEquals(sizes[i], list(resume, lists[i]).getChildCount());
        }
        assertEquals("2016.09-2020.06", text(row(resume, R.id.resume_education_linear, 0), R.id.resume_edu_item_entrance1));
        assertEquals("大学英语六级", text(row(resume, R.id.resume_school_certificate_linear, 0), R.id.resume_certificate_item_name));
        assertTrue(text(resume, R.id.resume_evaluate).startsWith("热爱编程"));
        // With two certificates the add button is still visible; at five it hides.
        assertEquals(View.VISIBLE, resume.findViewById(R.id.resume_school_certificate_add).getVisibility());
        assertEquals(View.GONE, resume.findViewById(R.id.resume_education_linear_nodate).getVisibility());
    }

    @Test
    public void previewShowsTheResume() {
        openResume();
        click(resume, R.id.resume_preview);
        ResumePreviewActivity preview = follow(resume, ResumePreviewActivity.class);
        // The preview loads on its own, so the work list is awaited before anything is read.
        Backend.waitUntil(TICK, () -> list(preview, R.id.resume_work_linear).getChildCount() == 2);
        assertEquals("林浩然", text(preview, R.id.resume_user_name));
        assertEquals("Java", text(preview, R.id.resume_profession_profession));
        assertEquals(2, list(preview, R.id.resume_education_linear).getChildCount());
        assertEquals(2, list(preview, R.id.resume_school_certificate_linear).getChildCount());
        assertTrue(text(preview, R.id.resume_evaluate).startsWith("热爱编程"));
    }

    @Test
    public void editsTheBasicInfoWithThePickers() {
        openResume();
        click(resume, R.id.resume_user_base_modify);
        ResumeUserBase base = follow(resume, ResumeUserBase.class);
        assertEquals("林浩然", text(base, R.id.resume_user_name));
        int[] ids = {R.id.resume_user_sex, R.id.resume_user_birth, R.id.resume_user_education, R.id.resume_user_marry,
                R.id.resume_user_polity};
        String[] files = {"user_base_sex.xml", "year.xml", "user_seniority.xml", "user_marry.xml", "user_polity.xml"};
        String[] values = {"女", "1999", "博士", "已婚", "中共党员"};
        // Wheel index chosen for each field. For example, index 1 of user_base_sex.xml yields 女,
        // and index 39 of year.xml yields 1999.
        int[] items = {1, 39, 5, 1, 2};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(files[i], pick(base, ids[i], items[i]));
            assertEquals(values[i], text(base, ids[i]));
        }
        click(base, R.id.resume_user_address);
        Intent asked = started(base, LocationActivity.class);
        // The location screen is built from the intent the form started. Its result is handed back
        // by hand, because Robolectric does not pass results between activities by itself.
        LocationActivity location = start(LocationActivity.class, asked).get();
        Backend.waitUntil(() -> shows(location, "上海"));
        find(location.getWindow().getDecorView(), "上海").performClick();
        shadowOf(base).receiveResult(asked, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        type(base, R.id.resume_user_email, "lin-at-mail");
        // Grey save text marks an invalid form: an email with no @ keeps it grey, and save is
        // refused.
        assertEquals(0xFF999999, ((TextView) base.findViewById(R.id.save_text)).getCurrentTextColor());
        saveRefused(base);
        type(base, R.id.resume_user_email, "lin@mail.example");
        // A valid email turns the save text to the active colour.
        assertEquals(0xFF10A1D7, ((TextView) base.findViewById(R.id.save_text)).getCurrentTextColor());
        save(base);
        Backend.waitUntil(TICK, () -> text(resume, R.id.resume_user_sex).equals("女"));
        assertEquals("lin@mail.example", text(resume, R.id.resume_user_email));
        assertEquals("上海", text(resume, R.id.resume_user_address));
    }

    @Test
    public void editsTheJobExpectation() {
        openResume();
        click(resume, R.id.resume_profession_modify);
        ResumeProfessionIntent intent = follow(resume, ResumeProfessionIntent.class);
        assertEquals("profession_intent.xml", pick(intent, R.id.expect_intent, 2));
        assertEquals("在职-考虑机会", text(intent, R.id.expect_intent));
        // Index 6 of money.xml is the 15k以上 checked on the hub after saving.
        assertEquals("money.xml", pick(intent, R.id.expect_money, 6));
        type(intent, R.id.expect_address, "上海");
        type(intent, R.id.expect_work, "架构师");
        save(intent);
        Backend.waitUntil(TICK, () -> text(resume, R.id.resume_profession_profession).equals("架构师"));
        assertEquals("15k以上", text(resume, R.id.resume_profession_money));
        assertEquals("不限", text(resume, R.id.resume_profession_business));
    }

    @Test
    public void addsEditsAndDeletesAnEntryInEveryListSection() {
        openResume();
        for (Section s : SECTIONS) {
            // n is the section's size before adding, so the new row lands at index n.
            int n = list(resume, s.list).getChildCount();
            click(resume, s.add);
            Activity add = follow(resume, s.editor);
            fill(add, s, "新增");
            failOnce(add, R.id.save); // each retry sends the same list again
            save(add);
            Backend.waitUntil(TICK, () -> list(resume, s.list).getChildCount() == n + 1);
            assertEquals("新增", text(row(resume, s.list, n), s.title));
            // an edited entry is sent back last
            click(row(resume, s.list, 0), s.modify);
            Activity edit = follow(resume, s.editor);
            // Only the title field is retyped; the other fields keep the row's earlier values.
            type(edit, s.edits[0], "改过");
            failOnce(edit, R.id.save);
            save(edit);
            // The edited row 0 comes back at index n, so the added entry moves down to n - 1.
            Backend.waitUntil(TICK, () -> text(row(resume, s.list, n), s.title).equals("改过"));
            assertEquals("新增", text(row(resume, s.list, n - 1), s.title));
            // Deletes the entry at index n, the one just edited, which brings the size back to n.
            click(row(resume, s.list, n), s.modify);
            Activity delete = follow(resume, s.editor);
            // A failed delete leaves the editor open, so the real tap below can still succeed.
            failOnce(delete, s.delete);
            click(delete, s.delete);
            Backend.waitUntil(TICK, delete::isFinishing);
            // A delete does not go through save(), so back() is called here for the hub to reload.
            back();
            Backend.waitUntil(TICK, () -> list(resume, s.list).getChildCount() == n);
        }
    }

    @Test
    public void deletingTheLastEntryShowsThePlaceholder() throws Exception {
        openResume();
        // School duty holds a single entry, so deleting row 0 empties the section.
        click(row(resume, R.id.resume_school_duty_linear, 0), R.id.resume_school_duty_modify);
        Activity duty = follow(resume, ResumeSchoolDutyActivity.class);
        click(duty, R.id.school_duty_delete);
        Backend.waitUntil(TICK, duty::isFinishing);
        back();
        Backend.waitUntil(TICK, () -> resume.findViewById(R.id.resume_school_duty_linear_nodate).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, resume.findViewById(R.id.resume_school_duty_linear).getVisibility());
        assertEquals(View.GONE, resume.findViewById(R.id.resume_school_duty_add).getVisibility());
        // Once its last entry is gone, the server reply has no school_job key at all.
        assertFalse(resumeJson().has("school_job"));
        // the placeholder opens an empty editor whose entry becomes the whole section
        click(resume, R.id.resume_school_duty_linear_nodate);
        Activity again = follow(resume, ResumeSchoolDutyActivity.class);
        // SECTIONS[2] supplies the school duty editor's field ids.
        fill(again, SECTIONS[2], "团支书");
        save(again);
        Backend.waitUntil(TICK, () -> list(resume, R.id.resume_school_duty_linear).getChildCount() == 1
                && resume.findViewById(R.id.resume_school_duty_linear).getVisibility() == View.VISIBLE);
        assertEquals("团支书", text(row(resume, R.id.resume_school_duty_linear, 0), R.id.resume_school_duty_item_duty_name));
    }

    @Test
    public void editsTheSelfEvaluationUpTo600Characters() {
        openResume();
        click(resume, R.id.resume_eva_modify);
        ResumeEvaActivity eva = follow(resume, ResumeEvaActivity.class);
        type(eva, R.id.eva_edit, "好".repeat(601));
        // The counter shows all 601 characters, one over the limit, and save is refused.
        assertEquals("601", text(eva, R.id.eva_font_size));
        saveRefused(eva);
        // 认真负责 is 4 characters, so 150 repeats make exactly 600, which is accepted.
        type(eva, R.id.eva_edit, "认真负责".repeat(150));
        save(eva);
        Backend.waitUntil(TICK, () -> text(resume, R.id.resume_evaluate).equals("认真负责".repeat(150)));
    }

    @Test
    public void incompleteFormsAndLongDescriptionsAreRefused() {
        openResume();
        for (Section s : SECTIONS) {
            click(resume, s.add);
            Activity editor = follow(resume, s.editor);
            saveRefused(editor);
            fill(editor, s, "完整");
            // The description is the last id in edits.
            int desc = s.edits[s.edits.length - 1];
            if (s.editor != ResumeEduActivity.class) {
                // Outside education, 1201 characters are refused and 1200 are then accepted.
                type(editor, desc, "字".repeat(1201));
                saveRefused(editor);
                type(editor, desc, "字".repeat(1200));
            }
            // Active-coloured save text confirms the form now counts as complete.
            assertEquals(0xFF10A1D7, ((TextView) editor.findViewById(R.id.save_text)).getCurrentTextColor());
        }
        click(resume, R.id.resume_school_certificate_add);
        Activity certificate = follow(resume, ResumeCertificateActivity.class);
        type(certificate, R.id.certificate_name_edit, "没有照片的证书");
        // A name without a picture still leaves the certificate form incomplete.
        saveRefused(certificate);
        click(resume, R.id.resume_profession_modify);
        Activity intent = follow(resume, ResumeProfessionIntent.class);
        // Emptying the expected job leaves the intent form incomplete.
        type(intent, R.id.expect_work, "");
        saveRefused(intent);
    }

    @Test
    public void changesThePhotoThroughTheGalleryAndTheCropScreen() throws Exception {
        openResume();
        click(resume, R.id.resume_image);
        Intent select = started(resume);
        // The photo tap starts the picker with flagCrop true, so a crop screen follows the pick.
        assertTrue(select.getBooleanExtra("flagCrop", false));
        PictureSelectMain picker = start(PictureSelectMain.class, select).get();
        galleryAnswers(picker, 800, 600);
        ShadowActivity.IntentForResult cropping = shadowOf(picker).getNextStartedActivityForResult();
        // A request code of 0 or more means the picker started the crop for a result.
        assertTrue("the crop screen's result reaches the picker", cropping.requestCode >= 0);
        PictureCropMain crop = start(PictureCropMain.class, cropping.intent).get();
        crop.onBackPressed();
        // Backing out of the crop hands its cancel result to the picker, which then finishes as
        // well.
        shadowOf(picker).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), null);
        assertTrue(crop.isFinishing() && picker.isFinishing());
        // A second round goes through the crop's confirm button.
        picker = start(PictureSelectMain.class, select).get();
        galleryAnswers(picker, 800, 600);
        crop = follow(picker, PictureCropMain.class);
        click(crop, R.id.picture_crop_ok);
        assertTrue(crop.isFinishing() && picker.isFinishing());
        // The 800x600 pick leaves crop as a bitmap 600 wide, held under tempPhoto until the hub's
        // restart uploads it and clears the key.
        assertEquals(600, AppContext.lruCache.getBitmapFromMemCache("tempPhoto").getWidth());
        back();
        Backend.waitUntil(TICK, () -> avatar().contains("/oss/avatar_"));
        // The stored avatar URL must not carry the session token.
        assertFalse(avatar().contains(AppContext.TOKEN));
        // Fetching the URL directly and getting 200 shows the uploaded file is served.
        assertEquals(200, status(avatar()));
        Backend.waitUntil(TICK, () -> AppContext.lruCache.getBitmapFromMemCache("tempPhoto") == null);
    }

    @Test
    public void addsACertificateFromTheGalleryEditsItWithTheCameraAndDeletesIt() throws Exception {
        // Permissions and the media provider are set up before any screen runs.
        cameraReady();
        openResume();
        click(resume, R.id.resume_school_certificate_add);
        ActivityController<ResumeCertificateActivity> add = start(ResumeCertificateActivity.class,
                started(resume));
        click(add.get(), R.id.certificate_add);
        // The add button opens a popup whose photo entry goes to the gallery picker.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.photo);
        Intent select = started(add.get());
        // Certificates skip cropping: flagCrop is false, and the picker finishes right after the
        // pick.
        assertFalse(select.getBooleanExtra("flagCrop", true));
        PictureSelectMain picker = start(PictureSelectMain.class, select).get();
        galleryAnswers(picker, 300, 200);
        assertTrue(picker.isFinishing());
        // The picked image is checked after a pause and resume of the certificate screen, as
        // happens when the picker closes over it.
        add.pause().resume();
        assertEquals(View.VISIBLE, add.get().findViewById(R.id.certificate_image).getVisibility());
        type(add.get(), R.id.certificate_name_edit, "驾驶证");
        click(add.get(), R.id.save);
        Backend.waitUntil(TICK, add.get()::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        back();
        Backend.waitUntil(TICK, () -> list(resume, R.id.resume_school_certificate_linear).getChildCount() == 3);
        // With the two seeded certificates, the new one is third, at index 2.
        View added = row(resume, R.id.resume_school_certificate_linear, 2);
        assertEquals("驾驶证", text(added, R.id.resume_certificate_item_name));
        String url = resumeJson().getJSONArray("certificate").getJSONObject(2).getString("certificate_image");
        assertEquals(200, status(url));
        assertFalse(url.contains(AppContext.TOKEN));

        click(added, R.id.resume_certificate_item_modify);
        ResumeCertificateActivity edit = follow(resume, ResumeCertificateActivity.class);
        assertEquals("驾驶证", text(edit, R.id.certificate_name_edit));
        click(edit, R.id.certificate_image_delete);
        // Removing the image brings back the add button.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.certificate_add).getVisibility());
        click(edit, R.id.certificate_add);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.camera);
        Intent capture = started(edit);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo itself into the file named in the camera request.
        Files.write(new File(out.getPath()).toPath(), png(400, 400));
        // RESULT_OK with no data intent, so the screen must read the file it asked for.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        type(edit, R.id.certificate_name_edit, "驾驶证C1");
        click(edit, R.id.save);
        Backend.waitUntil(TICK, edit::isFinishing);
        back();
        Backend.waitUntil(TICK, () -> text(row(resume, R.id.resume_school_certificate_linear, 2), R.id.resume_certificate_item_name).equals("驾驶证C1"));
        String newUrl = resumeJson().getJSONArray("certificate").getJSONObject(2).getString("certificate_image");
        assertEquals(200, status(newUrl));

        click(row(resume, R.id.resume_school_certificate_linear, 2), R.id.resume_certificate_item_modify);
        ResumeCertificateActivity delete = follow(resume, ResumeCertificateActivity.class);
        click(delete, R.id.resume_certificate_delete);
        Backend.waitUntil(TICK, delete::isFinishing);
        back();
        Backend.waitUntil(TICK, () -> list(resume, R.id.resume_school_certificate_linear).getChildCount() == 2);
    }

    @Test
    public void theAddButtonHidesAtFiveCertificates() throws Exception {
        String cvId = new JSONObject(get("/resume-view/v1/cv-Noneid/token-" + AppContext.TOKEN))
                .getJSONObject("data").getString("id");
        // Three certificates are added straight through the server under the résumé's id, giving
        // five with the seeded two.
        for (int i = 0; i < 3; i++) {
            Backend.post("/resume-edit-certificate", "token", AppContext.TOKEN, "cv_id", cvId,
                    "certificate_name", "c" + i, "certificate_image", "cert" + i + ".png");
        }
        openResume();
        assertEquals(5, list(resume, R.id.resume_school_certificate_linear).getChildCount());
        assertEquals(View.GONE, resume.findViewById(R.id.resume_school_certificate_add).getVisibility());
    }

    @Test
    public void emptySectionsShowNoRowsInTheHubAndThePreview() throws Exception {
        openResume();
        JSONObject reply = new JSONObject(get("/resume-view/v1/cv-Noneid/token-" + AppContext.TOKEN));
        for (String k : new String[]{"education", "school_job", "school_rewards", "experience", "career"}) {
            // Empties the five list arrays but keeps the rest of the reply, then feeds the parsed
            // map to both screens directly.
            reply.getJSONObject("data").getJSONObject("candidate_cv").put(k, new JSONArray());
        }
        Map<String, Object> map = new ResumeAnalytic().getMap(reply.toString());
        resume.showResume(map);
        assertEquals(View.VISIBLE, resume.findViewById(R.id.resume_work_linear_nodata).getVisibility());
        ResumePreviewActivity preview = Robolectric.buildActivity(ResumePreviewActivity.class).setup().get();
        preview.showResume(map);
        // The evaluation still shows in the preview, so empty lists do not stop the rest of the
        // résumé from displaying.
        assertTrue(text(preview, R.id.resume_evaluate).startsWith("热爱编程"));
    }

    @Test
    public void aFailedPhotoUploadClosesTheProgress() {
        openResume();
        // A bitmap under tempPhoto is what the hub uploads on restart; with the host unreachable,
        // that upload fails.
        AppContext.lruCache.addBitmapToMemoryCache("tempPhoto", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        AppContext.HOSTNAME_PORT = "http://127.0.0.1:1";
        back();
        Backend.waitUntil(TICK, () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shows(resume, "进度 0%"));
        // The failed upload still closes the progress text and clears the cached bitmap.
        assertNull(AppContext.lruCache.getBitmapFromMemCache("tempPhoto"));
    }

    @Test
    public void theCameraPhotoIsUploadedWhenItsAppReturnsNoThumbnail() throws Exception {
        cameraReady();
        openResume();
        click(resume, R.id.resume_school_certificate_add);
        ResumeCertificateActivity add = follow(resume, ResumeCertificateActivity.class);
        // a file where the picture folder goes: the camera still opens, for its thumbnail
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.delete();
        Files.write(folder.toPath(), new byte[0]);
        // With a file in the folder's place, the camera request carries no EXTRA_OUTPUT.
        assertFalse(camera(add).hasExtra(MediaStore.EXTRA_OUTPUT));
        Files.delete(folder.toPath());
        // Once that file is gone, the next camera request names an output file.
        Intent capture = camera(add);
        Files.write(new File(capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()).toPath(), png(400, 400));
        // An empty data intent carries no thumbnail, so the photo must come from the output file.
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, new Intent());
        type(add, R.id.certificate_name_edit, "驾驶证");
        String host = AppContext.HOSTNAME_PORT;
        AppContext.HOSTNAME_PORT = "http://127.0.0.1:1";
        click(add, R.id.save);
        Backend.waitUntil(TICK, () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // The failed save closes the progress text and leaves the screen open for a second save.
        assertFalse(shows(add, "进度 0%"));
        AppContext.HOSTNAME_PORT = host;
        click(add, R.id.save);
        Backend.waitUntil(TICK, add::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** Lets the certificate screen open the camera: its permissions and the provider that scans the photo. */
    private static void cameraReady() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Taps the certificate screen's add button and the camera in its popup; returns the camera request. */
    private static Intent camera(Activity certificate) {
        click(certificate, R.id.certificate_add);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.camera);
        return started(certificate);
    }

    /** The phone's media provider: the platform has it scan a camera output file (apps targeting below 30). */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Every call answers with the path it was given, turned into a file Uri under
            // EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        /**
         * The remaining operations return true, null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private void openResume() {
        hub = Robolectric.buildActivity(ResumeActivity.class).setup();
        resume = hub.get();
        // Rows in the education list are the sign that the résumé has loaded.
        Backend.waitUntil(TICK, () -> list(resume, R.id.resume_education_linear).getChildCount() > 0);
    }

    /** Back on the hub after other screens closed (they are destroyed): onRestart reloads it or uploads a new photo. */
    private void back() {
        // Finished screens are torn down first, so the hub's restart comes after their
        // destruction, as it would on a device.
        for (ActivityController<?> c : screens) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // Taking the hub through stop and restart makes its onRestart run, as when a user returns
        // to it.
        hub.pause().stop().restart().resume();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        // Recorded so back() can later destroy this screen once it has finished.
        screens.add(c);
        return c;
    }

    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Takes the intent from last started for cls and builds that screen from it.
        return start(cls, started(from, cls)).get();
    }

    /** Taps a picker field and chooses the items (a second one on the second wheel) in the wheel picker; returns its list file. */
    private String pick(Activity activity, int id, int... items) {
        click(activity, id);
        // peek leaves the intent queued, so follow() below can still take it; the result is later
        // answered against this same intent.
        Intent request = shadowOf(activity).peekNextStartedActivity();
        MainActivity picker = follow(activity, MainActivity.class);
        ((WheelView) picker.findViewById(R.id.wheel_picker_first)).setCurrentItem(items[0]);
        if (items.length > 1) {
            ((WheelView) picker.findViewById(R.id.wheel_picker_second)).setCurrentItem(items[1]);
        }
        click(picker, R.id.wheel_picker_ok);
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The picker request names its list file in the fileName extra.
        return request.getStringExtra("fileName");
    }

    private void fill(Activity editor, Section s, String title) {
        for (int id : s.edits) {
            // The first field gets the title so the row can be found by it; the others get filler
            // text.
            type(editor, id, id == s.edits[0] ? title : "内容");
        }
        for (int id : s.picks) {
            // Every picker in the section gets index 30 on the first wheel and 8 on the second.
            pick(editor, id, 30, 8);
        }
    }

    private void save(Activity editor) {
        click(editor, R.id.save);
        // A save counts only when the editor finishes with the success toast; back() then has the
        // hub reload.
        Backend.waitUntil(TICK, editor::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        back();
    }

    private void saveRefused(Activity editor) {
        // Clearing the toasts means the assertion below sees only this tap's toast.
        ShadowToast.reset();
        click(editor, R.id.save);
        // Two seconds of looper time let any delayed reply land before checking that the editor
        // stayed open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    /** The tap's request fails (nothing listens on the port): the editor says so and stays open. */
    private void failOnce(Activity editor, int button) {
        String host = AppContext.HOSTNAME_PORT;
        AppContext.HOSTNAME_PORT = "http://127.0.0.1:1";
        ShadowToast.reset();
        click(editor, button);
        Backend.waitUntil(TICK, () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // The host is restored before returning, so the next tap reaches the server.
        AppContext.HOSTNAME_PORT = host;
        assertFalse(editor.isFinishing());
    }

    /** The gallery app answers with a picture of the given size. */
    private void galleryAnswers(Activity picker, int width, int height) throws Exception {
        Intent pick = started(picker);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves the generated PNG from this fixed content Uri.
        shadowOf(picker.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(width, height)));
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Produces an all-black RGB image of the requested size, encoded as PNG.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static ViewGroup list(Activity activity, int id) {
        return (ViewGroup) activity.findViewById(id);
    }

    private static View row(Activity activity, int list, int index) {
        return list(activity, list).getChildAt(index);
    }

    private JSONObject resumeJson() throws Exception {
        String reply = get("/resume-view/v1/cv-Noneid/token-" + AppContext.TOKEN);
        // Reads the résumé as the server holds it now, not as the screen shows it.
        return new JSONObject(reply).getJSONObject("data").getJSONObject("candidate_cv");
    }

    private String avatar() {
        try {
            return resumeJson().getJSONObject("basic").getString("avatar");
        } catch (Exception e) {
            // Wraps checked exceptions so avatar() can be used inside the waitUntil lambdas.
            throw new AssertionError(e);
        }
    }

    private static String get(String path) throws Exception {
        // Uses the current HOSTNAME_PORT, so it follows whatever address the test has set.
        try (InputStream in = new URL(AppContext.HOSTNAME_PORT + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static int status(String url) throws Exception {
        // getResponseCode() sends the request; only the status is read.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }
}
