package com.valnoro.android.jobs;

import static com.valnoro.android.jobs.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.valnoro.android.AppHost;
import com.valnoro.android.R;
import com.valnoro.android.activity.CommentsActivity;
import com.valnoro.android.activity.ComposerActivity;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HandsetViewerActivity;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.ImageActivity;
import com.valnoro.android.activity.TextCommentAnnotationActivity;
import com.valnoro.android.activity.ViewerFragment;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.autocomplete.textwatchers.BaseChipTextWatcher;
import com.valnoro.android.pdf.FoxitDoc;
import com.valnoro.android.pdf.viewer.v2.Annotation.AnnotationSyncManager;
import com.valnoro.android.pdf.viewer.v2.ValnoRoPDFView;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.watchdoxapi.impl.APIRequestFactory;
import com.valnoro.api.sdk.json.CreateNewCommentJson;
import com.valnoro.api.sdk.json.DocumentCommentJson;
import com.valnoro.api.sdk.json.ListDocumentCommentsJson;
import com.valnoro.api.sdk.json.SubmitDocumentVdrJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.StoreView;
import server.WorkspaceServer;

/** Browsing a workspace, viewing its documents, annotating and commenting, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentJobsTest {

	private SignedIn user;
	private WorkspaceInfoJson room;

	@Before
	public void setUp() throws Exception {
		user = new SignedIn();
		room = user.room();
	}

	@After
	public void tearDown() {
		// the process-wide sync manager keeps the account it was made with until a sync pass ends
		AnnotationSyncManager.getAnnotationSyncManager(null, null).stop();
		user.server.stop();
	}

	/** Uploads a file to the workspace's top folder as the app's upload does and returns its guid. */
	private String upload(String name, byte[] content) throws Exception {
		String guid = user.client.generateGuid(room.getId()).getGuid();
		MultipartEntityBuilder chunk = MultipartEntityBuilder.create();
		chunk.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		chunk.addBinaryBody("documentName", name.getBytes(StandardCharsets.UTF_8));
		chunk.addBinaryBody("fileName", name.getBytes(StandardCharsets.UTF_8));
		chunk.addTextBody("start", "0");
		chunk.addBinaryBody("data", new ByteArrayInputStream(content), ContentType.APPLICATION_OCTET_STREAM, name);
		APIRequestFactory.uploadFileToWorkspace(user.account, guid, room.getId(), chunk, null).execute(user.app);
		user.client.documentUploadComplete(guid, room.getId());
		SubmitDocumentVdrJson submit = new SubmitDocumentVdrJson();
		submit.setDocumentGuid(guid);
		submit.setDocumentName(name);
		user.client.submitDocumentIfNew(room.getId(), submit);
		return guid;
	}

	static byte[] pdf(String text) throws Exception {
		return pdf(text, null);
	}

	static byte[] pdf(String text, String password) throws Exception {
		try (PDDocument pd = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			PDPage page = new PDPage();
			pd.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 24);
				cs.newLineAtOffset(72, 700);
				cs.showText(text);
				cs.endText();
			}
			if (password != null) {
				pd.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
			}
			pd.save(out);
			return out.toByteArray();
		}
	}

	/** A short tap on the name in the list's row, as the row's touch handler sees it. */
	static void tap(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.shem);
		int[] at = new int[2];
		int[] name = new int[2];
		row.getLocationInWindow(at);
		row.findViewById(R.id.name).getLocationInWindow(name);
		float x = name[0] - at[0] + 100;
		float y = name[1] - at[1] + 5;
		long now = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private Activity start(Class<? extends Activity> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	private FolderAndDocumentListActivity openWorkspace() throws Exception {
		WorkspaceListActivity workspaces = (WorkspaceListActivity) start(WorkspaceListActivity.class,
				new Intent().putExtra("activeAccount", user.account).putExtra("user_detail", user.client.getUserData()));
		await(() -> workspaces.getListAdapter() != null && workspaces.getListAdapter().getCount() > 0);
		tap(workspaces.getBaseListView(), 0);
		Intent next = shadowOf(workspaces).getNextStartedActivity();
		assertEquals(FolderAndDocumentListActivity.class.getName(), next.getComponent().getClassName());
		FolderAndDocumentListActivity list = (FolderAndDocumentListActivity) start(FolderAndDocumentListActivity.class, next);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && !list.getAdapter().isItemsLoading());
		return list;
	}

	/** Taps the named document in the list and starts the screen the list asks for. */
	private Activity open(FolderAndDocumentListActivity list, String name) throws Exception {
		tap(list.getBaseListView(), names(list).indexOf(name));
		Intent next = shadowOf(list).getNextStartedActivity();
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	static ValnoRoPDFView pdfView(View view) {
		if (view instanceof ValnoRoPDFView) {
			return (ValnoRoPDFView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ValnoRoPDFView found = pdfView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens the PDF in the viewer and waits until its pages are there. */
	private HandsetViewerActivity viewPdf(String name) throws Exception {
		return viewer(openWorkspace(), name).get();
	}

	static List<String> names(FolderAndDocumentListActivity list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((FolderOrDocument) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void browsesAWorkspacesFoldersAndDocuments() throws Exception {
		user.newFolder(room, "Reports");
		upload("plan.pdf", pdf("Plan"));
		FolderAndDocumentListActivity list = openWorkspace();
		assertEquals("[Reports, plan.pdf]", names(list).toString());
	}

	@Test
	public void viewsAPdf() throws Exception {
		upload("plan.pdf", pdf("Quarterly plan"));
		FoxitDoc doc = pdfView(viewPdf("plan.pdf").getWindow().getDecorView()).getPdfDocument();
		assertEquals(1, doc.CountPages());
		assertEquals("Quarterly plan", doc.getText(0, 0, doc.getCharCount(0)).trim());
	}

	/** The comment texts the screen shows; the "no comments" panel must not show beside them. */
	static List<String> shownComments(CommentsActivity comments) {
		assertEquals(View.GONE, comments.findViewById(R.id.no_comments).getVisibility());
		List<String> texts = new ArrayList<String>();
		ViewGroup list = comments.findViewById(R.id.comments_list_container);
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(String.valueOf(((TextView) list.getChildAt(i).findViewById(R.id.comment_data)).getText()));
			assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.comment_data_expand).getVisibility()); // a short comment offers no "Show more"
		}
		return texts;
	}

	/** The first comment's menu, once the list rebuilt from the server's answer gives it one, and the given button of it. */
	private static void commentMenu(CommentsActivity comments, int button) throws Exception {
		View actions = await(() -> comments.findViewById(R.id.comment_actions) != null && comments.findViewById(R.id.btn_reply_container).getVisibility() == View.VISIBLE
				&& comments.findViewById(R.id.comment_actions).getVisibility() == View.VISIBLE ? comments.findViewById(R.id.comment_actions) : null);
		actions.performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void opensAnImageAndAnOfficeDocumentFromTheirRows() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		upload("photo.png", png.toByteArray());
		upload("memo.docx", "PK".getBytes(StandardCharsets.US_ASCII));
		FolderAndDocumentListActivity list = openWorkspace();
		Activity viewer = open(list, "photo.png");
		ImageActivity image = (ImageActivity) start(ImageActivity.class, await(() -> shadowOf(viewer).getNextStartedActivity()));
		Bitmap shown = ((BitmapDrawable) image.<ImageView>findViewById(R.id.image_viewport).getDrawable()).getBitmap();
		assertEquals("40x30", shown.getWidth() + "x" + shown.getHeight());

		// an office file the server has not converted: the app offers to open its original in an office app
		shadowOf(user.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ComponentName office = new ComponentName("org.example.office", "org.example.office.Edit");
		user.viewerApp(office, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		tap(list.getBaseListView(), names(list).indexOf("memo.docx"));
		SignedIn.shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent view = await(() -> shadowOf(list).getNextStartedActivity());
		assertEquals(office.getPackageName(), user.app.getPackageManager().resolveActivity(view, 0).activityInfo.packageName);
		try (InputStream in = user.app.getContentResolver().openInputStream(view.getData())) {
			assertEquals("PK", IOUtils.toString(in, StandardCharsets.US_ASCII));
		}
	}

	@Test
	public void commentsOnADocument() throws Exception {
		String guid = upload("plan.pdf", pdf("Plan"));
		HandsetViewerActivity viewer = viewPdf("plan.pdf");
		shadowOf(viewer).clickMenuItem(R.id.comments_button);
		CommentsActivity comments = (CommentsActivity) start(CommentsActivity.class, shadowOf(viewer).getNextStartedActivity());
		((EditText) comments.findViewById(R.id.new_comment)).setText("Please check page 2");
		comments.findViewById(R.id.post_btn).performClick();
		ListDocumentCommentsJson list = new ListDocumentCommentsJson();
		list.setDocumentUuid(guid);
		DocumentCommentJson posted = (DocumentCommentJson) await(() -> {
			List<?> items = user.client.listComments(list).getItems();
			return items.isEmpty() ? null : items.get(0);
		});
		assertEquals("Please check page 2", posted.getData());
		assertEquals(WorkspaceServer.SEED_EMAIL, posted.getCreatingUserAddress());
		// the screen's list, once its answers have come in
		await(() -> comments.findViewById(R.id.no_comments).getVisibility() == View.GONE && "[Please check page 2]".equals(shownComments(comments).toString()));
		// the writer edits it from the comment's menu (the placeholder shown while posting has none)
		commentMenu(comments, R.id.edit_comment_row_menu_button);
		((EditText) comments.findViewById(R.id.new_comment)).setText("Please check page 3");
		comments.findViewById(R.id.post_btn).performClick();
		await(() -> "Please check page 3".equals(((DocumentCommentJson) user.client.listComments(list).getItems().get(0)).getData()));
		await(() -> "[Please check page 3]".equals(shownComments(comments).toString()));

		// a reply goes under it
		await(() -> comments.findViewById(R.id.btn_reply_container) != null && comments.findViewById(R.id.btn_reply_container).getVisibility() == View.VISIBLE);
		comments.findViewById(R.id.btn_reply).performClick();
		((EditText) comments.findViewById(R.id.new_comment)).setText("Done");
		comments.findViewById(R.id.post_btn).performClick();
		List<?> replies = await(() -> {
			List<?> items = ((DocumentCommentJson) user.client.listComments(list).getItems().get(0)).getReplyCommentsList();
			return items == null || items.isEmpty() ? null : items;
		});
		assertEquals("Done", ((DocumentCommentJson) replies.get(0)).getData());
		// the writer deletes the thread from the comment's menu
		commentMenu(comments, R.id.delete_comment_menu_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> user.client.listComments(list).getItems().isEmpty());
		await(() -> comments.findViewById(R.id.no_comments).isShown());
	}

	/** A comment that starts with a mention: a second mention typed further on is offered, and choosing it keeps the words between the two. */
	@Test
	public void completesASecondMentionInAComment() throws Exception {
		StoreView.signIn(user.server, "carol@example.com");
		upload("plan.pdf", pdf("Plan"));
		HandsetViewerActivity viewer = viewPdf("plan.pdf");
		shadowOf(user.app).grantPermissions(Manifest.permission.READ_CONTACTS);
		shadowOf(viewer).clickMenuItem(R.id.comments_button);
		CommentsActivity comments = (CommentsActivity) start(CommentsActivity.class, shadowOf(viewer).getNextStartedActivity());
		MultiAutoCompleteTextView text = await(() -> comments.<MultiAutoCompleteTextView>findViewById(R.id.new_comment).getAdapter() == null ? null : comments.findViewById(R.id.new_comment));
		text.setText("@bob please ask @ca");
		text.setSelection(text.length());
		text.append("r"); // typed
		await(text::isPopupShowing);
		text.setListSelection(0);
		text.performCompletion();
		assertTrue(text.getText().toString(), text.getText().toString().startsWith("@bob please ask carol@example.com"));
	}

	/** A document with two comments: the viewer's comments button shows their number. */
	@Test
	public void viewerCountsADocumentsComments() throws Exception {
		String guid = upload("plan.pdf", pdf("Plan"));
		for (String text : new String[] {"Please check page 2", "Done"}) {
			CreateNewCommentJson comment = new CreateNewCommentJson();
			comment.setDocumentUuid(guid);
			comment.setData(text);
			user.client.createNewComment(comment);
		}
		HandsetViewerActivity viewer = viewPdf("plan.pdf");
		await(() -> "2".equals(((TextView) shadowOf(viewer).getOptionsMenu().findItem(R.id.comments_button).getActionView()
				.findViewById(R.id.comments_count)).getText().toString()));
	}

	/** A comment that mentions a user by a name with a space: its Edit puts the mention in the box as that user's chip, and the edit keeps the mention. */
	@Test
	public void editsACommentThatMentionsAUserByFullName() throws Exception {
		String guid = upload("plan.pdf", pdf("Plan"));
		CreateNewCommentJson mention = new CreateNewCommentJson();
		mention.setDocumentUuid(guid);
		mention.setData("<Bob Smith><@bob@example.com> please check");
		user.client.createNewComment(mention);
		shadowOf(user.app).grantPermissions(Manifest.permission.READ_CONTACTS);
		HandsetViewerActivity viewer = viewPdf("plan.pdf");
		shadowOf(viewer).clickMenuItem(R.id.comments_button);
		CommentsActivity comments = (CommentsActivity) start(CommentsActivity.class, shadowOf(viewer).getNextStartedActivity());
		commentMenu(comments, R.id.edit_comment_row_menu_button);
		EditText edit = comments.findViewById(R.id.new_comment);
		assertEquals("bob@example.com please check ", edit.getText().toString());
		BaseChipTextWatcher.ClickSpan[] chips = edit.getText().getSpans(0, edit.length(), BaseChipTextWatcher.ClickSpan.class);
		assertEquals(1, chips.length);
		assertEquals("bob@example.com", edit.getText().subSequence(edit.getText().getSpanStart(chips[0]), edit.getText().getSpanEnd(chips[0])).toString());
		edit.append("now");
		comments.findViewById(R.id.post_btn).performClick();
		ListDocumentCommentsJson list = new ListDocumentCommentsJson();
		list.setDocumentUuid(guid);
		await(() -> "<Bob Smith><@bob@example.com> please check now".equals(((DocumentCommentJson) user.client.listComments(list).getItems().get(0)).getData()));
	}

	@Test
	public void annotatesAPdf() throws Exception {
		String guid = upload("plan.pdf", pdf("Plan"));
		draw(viewPdf("plan.pdf"));
		// the user's drawing reaches the server as that user's annotations on the document
		await(() -> {
			HttpURLConnection get = (HttpURLConnection) new URL(user.server.getUrl() + "/api/3.0/documents/" + guid + "/annotations/list").openConnection();
			get.setRequestProperty("Authorization", "Bearer " + android.accounts.AccountManager.get(user.app).peekAuthToken(user.account, "com.valnoro.android.authenticator"));
			String body = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			return body.contains(WorkspaceServer.SEED_EMAIL);
		});
	}

	/** A free-hand stroke on the viewed page, from the viewer's annotation menu. */
	static void draw(HandsetViewerActivity viewer) {
		shadowOf(viewer).clickMenuItem(R.id.annotations_button);
		viewer.findViewById(R.id.mnu_anno_free_draw).performClick();
		ValnoRoPDFView page = pdfView(viewer.getWindow().getDecorView());
		long now = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));
		for (int i = 1; i <= 10; i++) {
			page.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, 40 + i * 10, 60 + i * 5, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 240, MotionEvent.ACTION_UP, 140, 110, 0));
		viewer.findViewById(R.id.mnu_anno_done).performClick();
	}

	/** A note with the text at a point of the viewed page, from the viewer's annotation menu (the viewer keeps it once left). */
	static void note(HandsetViewerActivity viewer, String text) throws Exception {
		shadowOf(viewer).clickMenuItem(R.id.annotations_button);
		viewer.findViewById(R.id.mnu_anno_sticky).performClick();
		TextCommentAnnotationActivity note = openNote(viewer);
		((EditText) note.findViewById(R.id.txtAnnotation_noteTextView)).setText(text);
		closeNote(viewer, note, R.id.mnu_btn_done);
	}

	/** The note screen a tap on the viewed page brings up (on the note, or where a new one goes). */
	static TextCommentAnnotationActivity openNote(HandsetViewerActivity viewer) throws Exception {
		ValnoRoPDFView page = pdfView(viewer.getWindow().getDecorView());
		long now = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 150, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 120, 150, 0));
		Intent opened = await(() -> {
			ShadowActivity.IntentForResult next = shadowOf(viewer).getNextStartedActivityForResult(); // the viewer's own start is among them
			return next != null && next.intent.getComponent().getClassName().equals(TextCommentAnnotationActivity.class.getName()) ? next.intent : null;
		});
		return Robolectric.buildActivity(TextCommentAnnotationActivity.class, opened).setup().get();
	}

	/** Presses the note screen's button (Done or Delete) and hands its result to the viewer. */
	static void closeNote(HandsetViewerActivity viewer, TextCommentAnnotationActivity note, int button) {
		note.findViewById(button).performClick();
		shadowOf(viewer).receiveResult(note.getIntent(), shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
	}

	/** From the launcher start, through the drawer's Workspaces: a note saved on a document, the viewer left and opened again, shows its author; it is shared with a group of two, edited, then deleted, on the stand-in too. */
	@Test
	public void aReopenedNoteShowsItsAuthorIsSharedEditedAndDeleted() throws Exception {
		String guid = upload("plan.pdf", pdf("Plan"));
		FolderAndDocumentListActivity list = ScreenTextsJobsTest.workspace(user, "[plan.pdf]");
		ActivityController<HandsetViewerActivity> viewer = viewer(list, "plan.pdf");
		note(viewer.get(), "Check the totals");
		viewer.pause().stop().destroy();
		await(() -> String.valueOf(StoreView.annotations(user.server, guid, WorkspaceServer.SEED_EMAIL)).contains("Check the totals"));

		viewer = viewer(list, "plan.pdf");
		TextCommentAnnotationActivity note = openNote(viewer.get());
		assertEquals("By " + WorkspaceServer.SEED_EMAIL, ((TextView) note.findViewById(R.id.txtAnnotation_user)).getText().toString());
		RepositoryDocumentJobsTest.sharesWithGroup(user, viewer.get(), room.getId(), "plan.pdf", room.getName(), StoreView.signIn(user.server, "bob@example.com"), StoreView.signIn(user.server, "carol@example.com"));
		assertTrue(StoreView.annotationsShared(user.server, guid, WorkspaceServer.SEED_EMAIL, "bob@example.com") && StoreView.annotationsShared(user.server, guid, WorkspaceServer.SEED_EMAIL, "carol@example.com"));
		((EditText) note.findViewById(R.id.txtAnnotation_noteTextView)).setText("Check the sums");
		closeNote(viewer.get(), note, R.id.mnu_btn_done);
		viewer.pause().stop().destroy();
		await(() -> String.valueOf(StoreView.annotations(user.server, guid, WorkspaceServer.SEED_EMAIL)).contains("Check the sums"));

		viewer = viewer(list, "plan.pdf");
		closeNote(viewer.get(), openNote(viewer.get()), R.id.mnu_btn_delete);
		viewer.pause().stop().destroy();
		await(() -> StoreView.annotations(user.server, guid, WorkspaceServer.SEED_EMAIL) == null);
	}

	/** From the launcher start, the workspace's list opened again once the user's note on plan.pdf, uploaded, reached the stand-in. */
	private FolderAndDocumentListActivity annotated(String guid) throws Exception {
		FolderAndDocumentListActivity list = ScreenTextsJobsTest.workspace(user, "[plan.pdf]");
		ActivityController<HandsetViewerActivity> viewer = viewer(list, "plan.pdf");
		note(viewer.get(), "Check the totals");
		viewer.pause().stop().destroy();
		await(() -> StoreView.annotations(user.server, guid, WorkspaceServer.SEED_EMAIL) != null);
		FolderAndDocumentListActivity again = (FolderAndDocumentListActivity) start(FolderAndDocumentListActivity.class, list.getIntent());
		await(() -> again.getAdapter() != null && !again.getAdapter().isItemsLoading() && names(again).contains("plan.pdf"));
		return again;
	}

	/** From the launcher start: once the user's note on a document reached the stand-in, the list opened again offers Share my annotations in the document's row menu, and sharing from there reaches two users. */
	@Test
	public void sharesMyAnnotationsFromTheRowMenu() throws Exception {
		String guid = upload("plan.pdf", pdf("Plan"));
		FolderAndDocumentListActivity again = annotated(guid);
		DocumentMenuJobsTest.rowMenu(again, R.id.share_fod_row_menu_button);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.share_fod_row_menu_button).getVisibility());
		// the entry reads as the composer it starts, apart from the folder entry's "Share file"
		assertEquals(user.app.getString(R.string.composer_title_share_my_annotations),
				((TextView) ((ViewGroup) menu.findViewById(R.id.share_fod_row_menu_button)).getChildAt(0)).getText().toString());
		assertEquals(user.app.getString(R.string.share_document_menu_title), ((TextView) menu.findViewById(R.id.share_folder_fod_row_menu_button_txt)).getText().toString());
		shadowOf(user.app).grantPermissions(Manifest.permission.READ_CONTACTS);
		ShareJobsTest.typeAndSend(start(ComposerActivity.class, shadowOf(again).getNextStartedActivity()), R.id.mactvTo, "bob@example.com", "carol@example.com");
		await(() -> StoreView.annotationsShared(user.server, guid, WorkspaceServer.SEED_EMAIL, "bob@example.com")
				&& StoreView.annotationsShared(user.server, guid, WorkspaceServer.SEED_EMAIL, "carol@example.com"));
	}

	/**
	 * From the launcher start, a document the user annotated: its row menu's Send a copy, the composer's permission icon, the permissions
	 * screen with its rows and Send with annotations; the permission, expiration, read confirmation and watermark chosen there (the last two
	 * scrolled to) are those of the copy two recipients get.
	 */
	@Test
	public void sendsACopyOfAnAnnotatedDocumentWithThePermissionChosen() throws Exception {
		FolderAndDocumentListActivity list = annotated(upload("plan.pdf", pdf("Plan")));
		DocumentMenuJobsTest.rowMenu(list, R.id.send_copy_fod_row_menu_button);
		shadowOf(user.app).grantPermissions(Manifest.permission.READ_CONTACTS);
		ComposerActivity composer = (ComposerActivity) start(ComposerActivity.class, shadowOf(list).getNextStartedActivity());
		ShareJobsTest.chooseCopyPermissions(composer, true);
		ShareJobsTest.typeAndSend(composer, R.id.mactvTo, "bob@example.com", "carol@example.com");
		await(composer::isFinishing); // once sent
		FolderAndDocumentListActivity sent = (FolderAndDocumentListActivity) start(FolderAndDocumentListActivity.class, user.sentIntent());
		await(() -> sent.getAdapter() != null && sent.getAdapter().getCount() == 1);
		ShareJobsTest.givesCopyPermissions(user.server, ((FolderOrDocument) sent.getAdapter().getItem(0)).getGuid(), "bob@example.com", "carol@example.com");
	}

	/** Where the view stands on the screen, which shows it whole. */
	private static Rect whole(View view) {
		Rect shown = new Rect();
		assertTrue(view.getResources().getResourceEntryName(view.getId()) + " " + shown, view.getGlobalVisibleRect(shown)
				&& shown.width() == view.getWidth() && shown.height() == view.getHeight());
		return shown;
	}

	/** The viewer a tap on the named document starts, once the document is loaded. */
	static ActivityController<HandsetViewerActivity> viewer(FolderAndDocumentListActivity list, String name) throws Exception {
		tap(list.getBaseListView(), names(list).indexOf(name));
		ActivityController<HandsetViewerActivity> viewer = Robolectric.buildActivity(HandsetViewerActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		await(() -> viewer.get().getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder) instanceof ViewerFragment
				&& ((ViewerFragment) viewer.get().getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder)).isDocumentLoaded());
		return viewer;
	}

	/** From the launcher start: after two documents were opened from their workspace, the drawer's Recent (recent workspaces and folders)
	 * lists the workspace, once its update has ended too; the workspace opens from it, and Clear recent empties it. */
	@Test
	public void recentListsWhereDocumentsWereJustOpenedOpensItAndIsCleared() throws Exception {
		upload("plan.pdf", pdf("Plan"));
		upload("budget.pdf", pdf("Budget"));
		FolderAndDocumentListActivity list = ScreenTextsJobsTest.workspace(user, "[budget.pdf, plan.pdf]");
		viewer(list, "plan.pdf").pause().stop().destroy();
		viewer(list, "budget.pdf").pause().stop().destroy();
		ExternalRepositoryJobsTest.drawer(list, user.app.getString(R.string.recent_items));
		FolderAndDocumentListActivity recent = AppHost.waitFor(FolderAndDocumentListActivity.class);
		// the list's "Cache updates" task has ended once its bar tells so
		String upToDate = user.app.getString(R.string.no_files_to_update);
		await(() -> recent.findViewById(R.id.snackbar_text) != null && upToDate.equals(((TextView) recent.findViewById(R.id.snackbar_text)).getText().toString()));
		await(() -> !recent.getAdapter().isItemsLoading());
		assertEquals("[" + room.getName() + "]", names(recent).toString());
		tap(recent.getBaseListView(), 0);
		FolderAndDocumentListActivity opened = (FolderAndDocumentListActivity) start(FolderAndDocumentListActivity.class, shadowOf(recent).getNextStartedActivity());
		await(() -> opened.getAdapter() != null && !opened.getAdapter().isItemsLoading() && "[budget.pdf, plan.pdf]".equals(names(opened).toString()));
		shadowOf(recent).clickMenuItem(R.id.clear_recent);
		await(() -> recent.getAdapter().getCount() == 0);
	}

	@Test
	public void homePageShowsNoLoadingOnceLoaded() throws Exception {
		HomePageActivity home = (HomePageActivity) start(HomePageActivity.class,
				new Intent().putExtra("activeAccount", user.account).putExtra("user_detail", user.client.getUserData()));
		String loading = home.getString(R.string.loading);
		await(() -> home.findViewById(R.id.hp_recent_no_results_layout) != null && home.findViewById(R.id.hp_recent_no_results_layout).isShown()
				&& home.findViewById(R.id.hp_favorites_no_results_layout).isShown() && !AppHost.texts(home).contains(loading));
	}

	/** Types the password into the viewer's password dialog and presses Open. */
	private static void enterPassword(String password) throws Exception {
		AlertDialog dialog = await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				? ShadowAlertDialog.getLatestAlertDialog() : null);
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aProtectedPdfOpensOnlyWithItsPassword() throws Exception {
		upload("secret.pdf", pdf("Salaries", "s3cret"));
		HandsetViewerActivity viewer = (HandsetViewerActivity) open(openWorkspace(), "secret.pdf");
		enterPassword("wrong");
		String incorrect = viewer.getString(R.string.protected_pdf_incorrect_password_toast_msg);
		AlertDialog wrong = await(() -> incorrect.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))
				? ShadowAlertDialog.getLatestAlertDialog() : null);
		wrong.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		enterPassword("s3cret");
		await(() -> ((ViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder)).isDocumentLoaded());
		assertEquals("Salaries", pdfView(viewer.getWindow().getDecorView()).getPdfDocument().getText(0, 0, 8));
	}

	@Test
	public void anUncachedDocumentDoesNotOpenOffline() throws Exception {
		upload("plan.pdf", pdf("Plan"));
		FolderAndDocumentListActivity list = openWorkspace();
		shadowOf(list.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		tap(list.getBaseListView(), names(list).indexOf("plan.pdf"));
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(list.getString(R.string.document_not_for_offline_error_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * From the launcher start: plan.pdf sent to Bob from its row menu's Send a copy with Require read confirmation switched on in the
	 * composer's permissions screen, budget.pdf as the composer sends it; Bob, from the launcher start, Inbox → plan.pdf is asked to confirm
	 * he read it (the viewer's banner, its close image, separator and text whole, and the accept strip apart from it), accepts, and the
	 * stand-in records him as having read it (the banner reads so, whole); budget.pdf opens without asking.
	 */
	@Test
	public void asksARecipientToConfirmReadingACopySentWithReadConfirmation() throws Exception {
		upload("plan.pdf", pdf("Plan"));
		upload("budget.pdf", pdf("Budget"));
		StoreView.signIn(user.server, "bob@example.com");
		FolderAndDocumentListActivity list = ScreenTextsJobsTest.workspace(user, "[budget.pdf, plan.pdf]");
		shadowOf(user.app).grantPermissions(Manifest.permission.READ_CONTACTS);
		for (String name : new String[] {"plan.pdf", "budget.pdf"}) {
			DocumentMenuJobsTest.rowMenu(list, names(list).indexOf(name), R.id.send_copy_fod_row_menu_button);
			ComposerActivity composer = (ComposerActivity) start(ComposerActivity.class, shadowOf(list).getNextStartedActivity());
			if (name.equals("plan.pdf")) {
				ShareJobsTest.chooseCopyPermissions(composer, false);
			}
			ShareJobsTest.typeAndSend(composer, R.id.mactvTo, "bob@example.com");
			await(composer::isFinishing);
		}
		new SignedIn(user.server, "bob@example.com", "pw");
		AppHost.start(user.app.getPackageManager().getLaunchIntentForPackage(user.app.getPackageName()));
		ExternalRepositoryJobsTest.drawer(AppHost.waitFor(HomePageActivity.class), user.app.getString(R.string.inbox));
		FolderAndDocumentListActivity inbox = AppHost.waitFor(FolderAndDocumentListActivity.class);
		await(() -> { // the list can show its cache before the copies are synced into it; a pull, as a user's, brings them
			boolean loaded = inbox.getAdapter() != null && !inbox.getAdapter().isItemsLoading();
			if (loaded && names(inbox).size() != 2) {
				inbox.onRefresh();
				SignedIn.settle();
			}
			return loaded && names(inbox).size() == 2;
		});
		String plan = ((FolderOrDocument) inbox.getAdapter().getItem(names(inbox).indexOf("plan.pdf"))).getGuid();
		HandsetViewerActivity viewer = viewer(inbox, "plan.pdf").get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		whole(viewer.findViewById(R.id.read_confirmation_banner_close_button_image));
		whole(viewer.findViewById(R.id.read_confirmation_banner_separator));
		whole(viewer.findViewById(R.id.read_confirmation_banner_tv));
		assertFalse(Rect.intersects(whole(viewer.findViewById(R.id.read_confirmation_banner)), whole(viewer.findViewById(R.id.read_confirmation_accept_view))));
		viewer.findViewById(R.id.read_confirmation_accept_button).performClick();
		await(() -> StoreView.readBy(user.server, plan, "bob@example.com"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		whole(viewer.findViewById(R.id.read_confirmation_banner_tv));
		assertEquals("You confirmed that you have read this document.", ((TextView) viewer.findViewById(R.id.read_confirmation_banner_tv)).getText().toString());
		viewer = viewer(inbox, "budget.pdf").get();
		assertFalse(viewer.findViewById(R.id.read_confirmation_banner).isShown() || viewer.findViewById(R.id.read_confirmation_accept_view).isShown());
	}
}
