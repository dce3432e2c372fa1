/*
 * Robolectric tests that run the grid screen Gallery67153 and the viewer Gallery67153_Content
 * through real lifecycles. They check thumbnail caching, the set-as-wallpaper permission and
 * export flows, the WallpaperManager and picker paths when nothing takes the chooser, sharing, and
 * caption state across recreation. setUp forces wallpaperEnabled on and registers the MediaStore
 * provider class under the media authority, so wallpaper exports record their paths there. The
 * helpers at the end open screens, tap menus, read the chooser's inner intent and pump the main
 * looper; posted work runs only when idle() or waitFor is called.
 */
package com.mivorio.dev518376.app500149;

import static android.content.Intent.*;
import static android.content.pm.PackageManager.*;
import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
  static final String WRITE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
  final Application app = RuntimeEnvironment.getApplication();
  /**
   * Where exported wallpapers land, as the export test's file checks show.
   */
  final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Valentines Day Wallpapers");
  MediaStore media;

  /** Media store stand-in that takes _data (Robolectric's refuses it): a row a path. */
  public static class MediaStore extends ContentProvider {
    /**
     * Row ids are 1-based positions: the path at index i has id i + 1.
     */
    final List<String> paths = new ArrayList<>();
    public boolean onCreate() { return true; }
    public Cursor query(Uri u, String[] c, String w, String[] args, String o) {
      MatrixCursor rows = new MatrixCursor(new String[] {Media._ID});
      // args[0] is the path being looked up; e.g. with paths [a, b], asking for b gives one row
      // with id 2, and an unknown path gives an empty cursor.
      if (paths.contains(args[0])) rows.addRow(new Object[] {paths.indexOf(args[0]) + 1});
      return rows;
    }
    public Uri insert(Uri uri, ContentValues values) {
      paths.add(values.getAsString(Media.DATA));
      // The id is the new list size, which matches the query's index + 1.
      return ContentUris.withAppendedId(uri, paths.size());
    }
    public String getType(Uri u) { return null; }
    public int delete(Uri u, String w, String[] a) { return 0; }
    public int update(Uri u, ContentValues v, String w, String[] a) { return 0; }
  }

  @Before
  public void setUp() throws Exception {
    // Set before any screen in the test is built.
    setStatic(Gallery67153.class, "wallpaperEnabled", true); // static: as a first start sets it
    // Registered under media, the authority of Media.EXTERNAL_CONTENT_URI, so the app's inserts
    // and queries reach this class.
    media = Robolectric.setupContentProvider(MediaStore.class, "media");
  }

  @Test
  public void gridCellsAreSquareAndThumbnailsLandOnViewsStillWaiting() throws Exception {
    // Without the reset, photos decoded by an earlier test would be cache hits and appear at once.
    setStatic(BitmapCache.class, "instance", null); // nothing decoded yet
    // Laid out with the looper not run, so no decoded result has been posted yet.
    RecyclerView grid = layOut();
    assertEquals(array(R.array.Gallery67153_photo_index_files).length, grid.getChildCount());
    ImageView first = thumb(grid, 0);
    assertNull(first.getDrawable()); // decoding off the main thread
    // The view's tag no longer matches its request, so the tag check in BitmapCache skips this
    // view when its decode lands.
    first.setTag("other"); // the view now waits for another photo
    // Cell 5 is the last cell. Decodes run one at a time on the decoder thread and post in queue
    // order, so once cell 5 has its drawable the earlier cells have theirs.
    waitFor(() -> thumb(grid, 5).getDrawable() != null);
    for (int i = 1; i < grid.getChildCount(); i++) {
      ImageView t = thumb(grid, i);
      assertNotNull(t.getDrawable());
      assertNull(t.getTag());
      // The grid's cells are square.
      assertEquals(t.getWidth(), t.getHeight());
    }
    assertNull(first.getDrawable());
    assertEquals("other", first.getTag());
    // Worked at density 1.5: 4 × 1.5 = 6, halved to 3 per side, so adjacent cells are 6 px apart;
    // truncation makes the gap 2 × half rather than the full dp value.
    int spacing = 2 * (int) (4 * app.getResources().getDisplayMetrics().density / 2); // 4dp, half a side
    assertEquals(spacing, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
    // a second grid finds every photo cached and shows it during its layout
    RecyclerView again = layOut();
    // Every photo is now cached, so binding sets each drawable at once and clears its tag, with no
    // idling needed.
    for (int i = 0; i < again.getChildCount(); i++) {
      assertNotNull(thumb(again, i).getDrawable());
      assertNull(thumb(again, i).getTag());
    }
  }

  @Test
  public void setAsWallpaperAsksStoragePermissionFirst() {
    // Both screens go through the same four answers: denied without rationale, rationale then
    // Cancel, and rationale then OK and granted.
    for (Activity a : new Activity[] {grid(), viewer(1)}) {
      var pm = shadowOf(app.getPackageManager());
      // With no rationale, the request goes straight to the permission screen.
      pm.setShouldShowRequestPermissionRationale(WRITE, false);
      setAs(a);
      answer(a, PERMISSION_DENIED);
      assertNull(shadowOf(a).getNextStartedActivity()); // denied: nothing more
      pm.setShouldShowRequestPermissionRationale(WRITE, true);
      setAs(a);
      assertEquals(app.getString(R.string.file_save_permission_request), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
      click(DialogInterface.BUTTON_NEGATIVE);
      assertNull(shadowOf(a).getNextStartedActivity()); // Cancel asks nothing
      setAs(a);
      click(DialogInterface.BUTTON_POSITIVE);
      answer(a, PERMISSION_GRANTED);
      // Only the granted path reaches the set-as chooser.
      attachData(a);
    }
  }

  @Test
  public void setAsWallpaperExportsUnderFreeNameWithMediaStoreRow() throws Exception {
    shadowOf(app).grantPermissions(WRITE);
    for (Activity a : new Activity[] {grid(), viewer(1)}) {
      // The grid's set-as acts on cell 4; the viewer's acts on the page it opened at, index 1.
      int photo = a instanceof Gallery67153 ? 4 : 1;
      clear();
      // Cleared so that row ids restart at 1 for each screen.
      media.paths.clear();
      for (String name : new String[] {"wallpaper.jpg", "wallpaper1.jpg"}) { // the second: the first is taken
        setAs(a);
        File file = new File(dir, name);
        assertArrayEquals(assetBytes(photo), bytes(new FileInputStream(file)));
        assertEquals(file.getAbsolutePath(), media.paths.get(media.paths.size() - 1));
        // Each export adds one row, and the attached Uri names the id of the newest row.
        assertEquals(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, media.paths.size()), attachData(a).getData());
      }
      clear(); // wallpaper.jpg is free again, and its media store row is found, not added
      setAs(a);
      // Id 1 is the first wallpaper.jpg row, and the row count stays at 2.
      assertEquals(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, 1), attachData(a).getData());
      assertEquals(2, media.paths.size());
    }
  }

  @Test
  public void noSetAsHandlerUsesPickerOrWallpaperManagerAndToastsOwnChange() throws Exception {
    shadowOf(app).grantPermissions(WRITE);
    // Unresolved intents now make startActivity throw, which sends the app to its fallbacks.
    shadowOf(app).checkActivities(true); // nothing takes the chooser
    Activity[] screens = {grid(), viewer(1)};
    wallpaperChanged();
    assertEquals(0, ShadowToast.shownToastCount()); // a change by another app
    for (int s = 0; s < 2; s++) {
      setAs(screens[s]);
      // Neither the chooser nor the picker started; the photo went straight to WallpaperManager.
      assertNull(shadowOf(screens[s]).getNextStartedActivity());
      Bitmap photo = BitmapFactory.decodeStream(app.getAssets().open(asset(s == 0 ? 4 : 1)));
      // The system wallpaper is the same bitmap as the photo the screen acted on.
      assertTrue(photo.sameAs(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)));
      wallpaperChanged();
      // The app's own change yields one toast per set.
      assertEquals(s + 1, ShadowToast.shownToastCount());
      assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
      wallpaperChanged();
      assertEquals(s + 1, ShadowToast.shownToastCount()); // one change, one toast
    }
    ResolveInfo picker = new ResolveInfo();
    picker.activityInfo = new ActivityInfo();
    picker.activityInfo.packageName = picker.activityInfo.name = "picker";
    // With an activity now resolving ACTION_SET_WALLPAPER, both screens start it instead of
    // writing the wallpaper themselves.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(ACTION_SET_WALLPAPER), picker);
    setAs(screens[0]);
    longPress(photo((Gallery67153_Content) screens[1]), R.string.photo_context_menu_wallpaper); // the viewer's long press
    for (Activity a : screens) {
      assertEquals(ACTION_SET_WALLPAPER, shadowOf(a).getNextStartedActivity().getAction());
    }
  }

  @Test
  public void viewerShareCopiesThePhotoUnderFilesAndGrantsRead() throws Exception {
    var v = viewer(2);
    // Sharing from the viewer copies the current photo, index 2, into the files dir.
    shadowOf(v).clickMenuItem(R.id.share);
    Intent send = chosen(v, R.string.share_using);
    assertEquals("image/*", send.getType());
    assertTrue((send.getFlags() & FLAG_GRANT_READ_URI_PERMISSION) != 0);
    Uri uri = send.getParcelableExtra(EXTRA_STREAM);
    // The authority is the package name plus .provider, and the last path segment is the copy's
    // file name.
    assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
    assertTrue(new File(v.getFilesDir(), uri.getLastPathSegment()).exists());
    assertArrayEquals(assetBytes(2), bytes(app.getContentResolver().openInputStream(uri)));
    File files = v.getFilesDir(); // a plain file in its place makes the copy fail
    for (File f : files.listFiles()) f.delete();
    // A plain file where the files dir was makes the copy fail; the assertion below then expects
    // no chooser.
    assertTrue(files.delete() && files.createNewFile());
    shadowOf(v).clickMenuItem(R.id.share);
    assertNull(shadowOf(v).getNextStartedActivity());
  }

  @Test
  public void viewerPagesWithCaptionsHiddenAcrossRecreation() throws Exception {
    // Opened at page 3 of 6.
    Intent open = new Intent(app, Gallery67153_Content.class).putExtra("index_position", 3);
    var c = Robolectric.buildActivity(Gallery67153_Content.class, open).setup();
    assertEquals(6, c.get().pagerAdapter.getCount());
    checkPage(c.get(), 3);
    // Waits for the page's photo to decode before saving state.
    waitFor(() -> ((ImageView) photo(c.get())).getDrawable() != null);
    Bundle saved = new Bundle();
    c.saveInstanceState(saved);
    // The viewer saves its caption flag under CaptionState; here it is false, matching the hidden
    // captions.
    assertFalse(saved.getBoolean("CaptionState", true));
    // The recreated activity must land on the same page with its captions still hidden.
    c.recreate();
    idle();
    checkPage(c.get(), 3);
  }

  @Test
  public void gridShareSendsFileAssetProviderUriOfTheAsset() throws Exception {
    var g = grid();
    // Cell 3's share sends the asset itself through FileAssetProvider rather than a copy.
    longPress(cell(g, 3), R.string.photo_context_menu_share);
    Intent send = chosen(g, R.string.share_using);
    assertEquals("image/jpeg", send.getType());
    Uri photo = send.getParcelableExtra(EXTRA_STREAM);
    // The path is the full asset path under the provider's authority.
    assertEquals("content://" + app.getPackageName() + ".provider.FileAssetProvider/" + asset(3), photo.toString());
    ContentResolver cr = app.getContentResolver();
    assertArrayEquals(assetBytes(3), bytes(cr.openInputStream(photo)));
    assertEquals("image/jpeg", cr.getType(photo));
    try (Cursor c = cr.query(photo, null, null, null, null)) {
      // The columns for an existing asset include _size, set to the asset's byte length.
      assertArrayEquals(new String[] {"_display_name", "_size", "mime_type", "_data"}, c.getColumnNames());
      c.moveToFirst();
      assertEquals("gold_ring.jpg", c.getString(0));
      assertEquals(assetBytes(3).length, c.getLong(1));
    }
    Uri missing = Uri.parse(photo.toString().replace("gold_ring", "missing"));
    try (Cursor c = cr.query(missing, null, null, null, null)) {
      // For a missing asset the query still answers, but without _size.
      assertArrayEquals(new String[] {"_display_name", "mime_type", "_data"}, c.getColumnNames());
    }
    try {
      cr.openAssetFileDescriptor(missing, "r");
      fail();
    } catch (FileNotFoundException e) {
      // Opening a missing asset throws FileNotFoundException, whose message is the
      // unable_to_open_file string filled in with the Uri.
      assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
    }
  }

  /** Set as wallpaper: the grid's long-press menu on photo 4, the viewer's options menu. */
  void setAs(Activity a) {
    // The grid's path needs a long press and its context menu; the viewer's path is an options
    // item.
    if (a instanceof Gallery67153) {
      longPress(cell((Gallery67153) a, 4), R.string.photo_context_menu_wallpaper);
    } else {
      shadowOf(a).clickMenuItem(R.id.set_as_wallpaper);
    }
  }

  /** The permission screen the request opened answers it. */
  void answer(Activity a, int result) {
    // Robolectric records a permission request as a started ACTION_REQUEST_PERMISSIONS intent.
    Intent request = shadowOf(a).getNextStartedActivity();
    assertEquals(ACTION_REQUEST_PERMISSIONS, request.getAction());
    assertArrayEquals(new String[] {WRITE}, request.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES));
    // Feeds the result back as the system permission screen would, with one result for the one
    // permission asked.
    shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent(request).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
  }

  Intent attachData(Activity a) {
    Intent attach = chosen(a, R.string.set_as_chooser_title);
    assertEquals(ACTION_ATTACH_DATA, attach.getAction());
    assertEquals("image/*", attach.getType());
    int grants = FLAG_GRANT_READ_URI_PERMISSION | FLAG_GRANT_WRITE_URI_PERMISSION;
    // Both the read and write grants must be set; other flag bits are ignored.
    assertEquals(grants, attach.getFlags() & grants);
    return attach;
  }

  void checkPage(Gallery67153_Content v, int index) {
    assertEquals(index, v.photoPager.getCurrentItem());
    View page = (View) photo(v).getParent();
    assertEquals(array(R.array.Gallery67153_photo_titles)[index], text(page, R.id.title));
    assertEquals(array(R.array.Gallery67153_photo_captions)[index], text(page, R.id.caption));
    assertEquals(View.GONE, page.findViewById(R.id.captions).getVisibility());
  }

  Gallery67153 grid() {
    return Robolectric.buildActivity(Gallery67153.class).setup().get();
  }

  Gallery67153_Content viewer(int index) {
    Intent open = new Intent(app, Gallery67153_Content.class).putExtra("index_position", index);
    return Robolectric.buildActivity(Gallery67153_Content.class, open).setup().get();
  }

  static View cell(Gallery67153 g, int i) {
    // A null holder means the cell was never laid out, and this line then throws.
    return ((RecyclerView) g.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(i).itemView;
  }

  static View photo(Gallery67153_Content v) {
    // instantiateItem is used to reach the fragment of the current page.
    Fragment page = (Fragment) v.pagerAdapter.instantiateItem(v.photoPager, v.photoPager.getCurrentItem());
    return page.getView().findViewById(R.id.photo);
  }

  static ImageView thumb(RecyclerView grid, int i) {
    return grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumbnail);
  }

  /** A new grid laid out, the main looper not run. */
  static RecyclerView layOut() {
    Activity a = Robolectric.buildActivity(Gallery67153.class).create().start().resume().get();
    RecyclerView grid = a.findViewById(R.id.recycler);
    int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
    // Measured and laid out by hand at screen size, so cells bind without running the looper.
    grid.measure(makeMeasureSpec(w, EXACTLY), makeMeasureSpec(h, EXACTLY));
    grid.layout(0, 0, w, h);
    return grid;
  }

  /** A long press, then a tap on this item of the context menu it shows. */
  void longPress(View view, int title) {
    assertTrue(view.performLongClick());
    idle();
    // The context menu is shown as an AlertDialog that lists MenuItems; the item is picked by its
    // title text.
    AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
    ListView list = menu.getListView();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().equals(app.getString(title))) {
        shadowOf(list).performItemClick(i);
        idle();
        return;
      }
    }
    // No item had that title, so the test fails.
    fail();
  }

  static android.support.v7.app.AlertDialog dialog() {
    return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
  }

  static void click(int button) {
    dialog().getButton(button).performClick();
    // Runs the click's posted work.
    idle();
  }

  static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  Intent chosen(Activity a, int title) {
    Intent chooser = shadowOf(a).getNextStartedActivity();
    assertEquals(ACTION_CHOOSER, chooser.getAction());
    assertEquals(app.getString(title), chooser.getCharSequenceExtra(EXTRA_TITLE).toString());
    // The intent wrapped by the chooser, which is what the tests inspect.
    return chooser.getParcelableExtra(EXTRA_INTENT);
  }

  void clear() {
    File[] old = dir.listFiles();
    // listFiles returns null when the folder does not exist yet.
    for (int i = 0; old != null && i < old.length; i++) old[i].delete();
  }

  void wallpaperChanged() {
    app.sendBroadcast(new Intent(ACTION_WALLPAPER_CHANGED));
    // idle runs the broadcast's receivers on the main looper.
    idle();
  }

  String[] array(int id) {
    return app.getResources().getStringArray(id);
  }

  String asset(int i) {
    // Index i of the photo files array, under the gallery's asset folder.
    return "Gallery67153/gallery_0/" + array(R.array.Gallery67153_photo_files)[i];
  }

  byte[] assetBytes(int i) throws Exception {
    return bytes(app.getAssets().open(asset(i)));
  }

  static byte[] bytes(InputStream in) throws Exception {
    // try (in) closes the stream passed in, whether or not the read succeeds.
    try (in) {
      return in.readAllBytes();
    }
  }

  static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
    // At most 300 rounds of 10 ms, about 3 s, idling each round so that results posted from the
    // decoder thread get to run.
    for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      idle();
    }
    // Fails if the condition never came true.
    assertTrue(done.getAsBoolean());
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static void setStatic(Class<?> cls, String name, Object value) throws Exception {
    var field = cls.getDeclaredField(name);
    field.setAccessible(true);
    // The receiver is null because the field is static; setAccessible lets this reach private
    // fields.
    field.set(null, value);
  }
}
