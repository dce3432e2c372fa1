/*
 * Shows a grid of photo thumbnails bundled as app assets, and lets the user open a photo, set it
 * as wallpaper or share it from a long-press menu. onCreate sizes square cells from the display
 * and hands them to PhotoAdapter. Its ThumbnailHolder reports taps through IndexListener to
 * onIndexChanged and builds the context menu whose group id and item id onContextItemSelected
 * decodes. A wallpaper request may pass through a storage permission prompt, with the position
 * kept in pendingPosition, and then either streams the asset into WallpaperManager or exports a
 * copy and offers it through an ACTION_ATTACH_DATA chooser. The wallpaperPending flag, shared with
 * WallpaperReceiver, limits the success toast to wallpaper changes this screen started.
 */
package com.mivorio.dev518376.app500149;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery67153 extends MivorioActivity implements IndexListener {

    /**
     * Set to 2 before a permission request so the rationale dialog's listener, which runs later,
     * sends the same code; onRequestPermissionsResult compares against the literal 2, so the two
     * values must stay equal.
     */
    int permissionRequestCode;
    /**
     * Computed once when the class loads and shared by every instance; it gates the wallpaper menu
     * entry, setAsWallpaper and setPhotoAs, and the static nested ThumbnailHolder reads it too.
     */
    private static boolean wallpaperEnabled = !Capabilities.isWallpaperRestricted();
    private static boolean shareEnabled = true;

    private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * -1 means the toolbar theme has not been resolved yet; onCreate resolves it only while it
     * still holds -1.
     */
    int toolbarThemeId = -1;

    private int lastIndex = -1;
    /**
     * Adapter position remembered while a permission prompt is open, so onRequestPermissionsResult
     * can resume setAsWallpaper on the same photo.
     */
    private int pendingPosition;

    /**
     * Raised just before this activity writes a wallpaper stream, and cleared on IOException or
     * once the receiver shows its toast, so wallpaper changes made elsewhere show no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Held in a final field so the very object registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver(); 

    PhotoAdapter adapter;
    /**
     * itemSize and columnCount are filled in by onCreate; layoutMode 1 selects a grid, and 0 or
     * any other value a vertical list.
     */
    private int itemSize = 0, columnCount = 0, layoutMode = 1;

    /**
     * Copies the asset at this position into a public Pictures subfolder under a name no existing
     * file uses, then asks the media scanner to index it. The returned Uri names the target file,
     * or is null when the copy fails.
     */
    private Uri exportPhoto(int position, boolean setAs) {
        Uri fileUri = null;
        String fileName = null;
        String fileExt = null;
        String filePath = null;
        String assetPath = null;

        // For an asset path such as "Gallery67153/gallery_0/a.jpg", the last path segment is
        // "a.jpg" and the extension is ".jpg", dot included.
        assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            fileUri = Uri.parse(assetPath);
            if (fileUri != null) {
                fileName = fileUri.getLastPathSegment();
                fileExt = fileName.substring(fileName.lastIndexOf("."));
                // For wallpaper use, the base name becomes "wallpaper" and the asset's extension
                // is kept, so repeated exports become wallpaper.jpg, wallpaper1.jpg and so on
                // through uniqueFileUrl. Otherwise the asset's own name is used.
                if (setAs == true) {
                    if (!(fileName == null || "".equals(fileName))) {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                    else {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    }
                }
                else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileExt = ".jpg";
                }
                File folder;
                // getExternalStoragePublicDirectory exists from API 8 (Froyo); older systems get
                // the same Pictures folder built by hand under the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
                                      File.separator + "Valentines Day Wallpapers");
                }
                else {
                    folder = new File(Environment.getExternalStorageDirectory() + 
                                      File.separator + "Pictures" + 
                                      File.separator + "Valentines Day Wallpapers");
                }
                // Creates the folder, with any missing parents, before uniqueFileUrl searches it
                // for a free name.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                filePath = folder.getAbsolutePath();
                if (filePath != null) {
                    filePath = uniqueFileUrl(filePath, fileName, fileExt);
                }
                if (filePath != null) {
                    fileUri = Uri.parse(filePath);
                    if (fileUri != null) {
                        fileName = fileUri.getPath();
                    }
                    else {
                        fileName = null;
                        fileUri = null;
                    }
                }
                else {
                    fileName = null;
                    fileUri = null;
                }

                if (fileName != null) {
                    // Copy the file
                    try {
                        // openFd works only for assets stored uncompressed in the package; its
                        // IOException, like any from the copy, ends in the catch below and a null
                        // result.
                        AssetFileDescriptor descriptor = getResources().getAssets().openFd(assetPath);
                        File file = new File(fileName);
                        copyAssetToFile(descriptor, file);

                        // Tell the media scanner about the new file so that it is immediately available to the user.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(mediaScanIntent);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        // A null return makes setPhotoAs stop before any MediaStore lookup or
                        // chooser.
                        fileUri = null;
                    }
                }
            }
        }
        return fileUri;
    }

    /**
     * Returns a content Uri for the image at this path. It first queries MediaStore for a row
     * whose DATA column equals the absolute path and appends that row's _ID to
     * EXTERNAL_CONTENT_URI. With no match and an existing file, it inserts a row holding only DATA
     * and returns the new Uri. It returns null when the file is missing. setPhotoAs hands this
     * content Uri, not the file Uri, to the chooser.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        Uri uri = null;
        String filePath = file.getAbsolutePath();
        Cursor c = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath},
                null);
        // moveToFirst is false on an empty cursor; with several matching rows only the first is
        // used.
        if (c != null && c.moveToFirst()) {
            // found it, use it
            int idColumn = c.getColumnIndex(MediaStore.Images.Media._ID);
            int id = c.getInt(idColumn);
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else {
            if (file.exists()) {
                // add it to the EXTERNAL_CONTENT store
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Images.Media.DATA, filePath);
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            }
        }   
        // The cursor is closed on both the found and insert paths before returning.
        if (c != null) {
            c.close();
        }

        return uri;
    }

    /**
     * Tries title plus extension first, then appends a counter from 1 upward until no file of that
     * name exists. For example, with wallpaper.jpg and wallpaper1.jpg present, it yields
     * wallpaper2.jpg. The name is free only at the moment of the check.
     */
    private static String uniqueFileUrl(String folderPath, String title, String extension) {
        String filename = title + extension;
        File file = new File(folderPath, filename);
        int i = 0;
        while (file.exists()) {
            // Pre-increment makes the first retry use 1, not 0.
            filename = title + ++i + extension;
            file = new File(folderPath, filename);
        }
        return "file://" + folderPath + File.separator + filename;
    }

    /**
     * Streams the asset into the file in 8 KB chunks through buffered streams, and prints then
     * rethrows any IOException so the caller can turn it into a null result. The finally block
     * closes both streams on success and failure alike.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buff = new byte[8192];
            is = new BufferedInputStream(descriptor.createInputStream()); 
            os = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            // read returns -1 at the end of the stream; only the count actually read is written,
            // because the last chunk is usually shorter than the buffer.
            while ((read = is.read(buff)) != -1) {
                os.write(buff, 0, read);
            } 
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    // Closing the buffered output stream flushes the bytes still held in its
                    // buffer; without it the tail of the image would be missing from the file.
                    os.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to an asset path through R.array.Gallery67153_photo_files. An
     * out-of-range position throws ArrayIndexOutOfBoundsException. The thumbnails come from a
     * different array, so the two arrays are expected to list photos in the same order.
     */
    private String getPhotoAssetPath(int position)
    {
        String assetPath = "";
        String[] resourcePaths = getResources().getStringArray(R.array.Gallery67153_photo_files);

        if (resourcePaths[position] != "") {
            // An entry "a.jpg" becomes "Gallery67153/gallery_0/a.jpg", the same prefix the adapter
            // uses when it loads thumbnails.
            assetPath = "Gallery67153/" + "gallery_0" + "/" + resourcePaths[position];
        }

        return assetPath;
    }

    /**
     * Below API 9 (Gingerbread), and when WallpaperFallback.usesChooser() is false, writes the
     * asset straight into WallpaperManager. Otherwise it delegates to setPhotoAs, which goes
     * through an exported copy and a chooser.
     */
    private void setAsWallpaper(int position) {
        String assetPath = "";

        if (wallpaperEnabled == true) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && WallpaperFallback.usesChooser() == false) {
                assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Raised before setStream so that the ACTION_WALLPAPER_CHANGED broadcast
                        // this triggers finds the flag set and shows the success toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(stream);
                        stream.close();
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", assetPath); 
                        Analytics.trackAction("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        // Cleared on failure so a later outside wallpaper change does not show a
                        // success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                setPhotoAs(position);
            }
        }
    }

    /**
     * Exports a copy of the photo, resolves a MediaStore content Uri for it and launches an
     * ACTION_ATTACH_DATA chooser with read and write grants. It returns silently when the export
     * or the lookup yields null. If no activity accepts the chooser, it uses WallpaperFallback
     * when available, or else writes the wallpaper directly as setAsWallpaper does.
     */
    private void setPhotoAs(int position) {
        String assetPath;
        Intent launchIntent;
        Uri fileUri, contentUri;

        if (wallpaperEnabled == true) {
            assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                // wallpaperEnabled is true inside this branch, so the export always uses the base
                // name "wallpaper".
                fileUri = exportPhoto(position, wallpaperEnabled);
                contentUri = fileUri != null ? findOrInsertMediaUri(this, new File(fileUri.getPath())) : null;
                if (contentUri != null) {
                    launchIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    launchIntent.setDataAndType(contentUri, "image/*");
                    launchIntent.putExtra("mimeType", "image/*");
                    launchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    launchIntent = Intent.createChooser(launchIntent, getString(R.string.set_as_chooser_title));
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set picture as", assetPath); 
                    Analytics.trackAction("Photo", "Set picture as");

                    try {
                        startActivity(launchIntent);
                    }
                    catch (ActivityNotFoundException e) {
                        // Reached only when startActivity finds no activity for the chooser
                        // intent.
                        if (WallpaperFallback.isAvailable() == true) {
                            WallpaperFallback.launch(this);
                        }
                        else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        // Same direct path as setAsWallpaper: the flag goes up
                                        // before setStream so the receiver's toast fires, and
                                        // comes down again on IOException.
                                        wallpaperPending = true;
                                        InputStream stream = getResources().getAssets().open(assetPath);
                                        WallpaperManager.getInstance(this).setStream(stream);
                                        stream.close();
                                        getActivityTitleForAnalytics();
                                        Analytics.trackEvent("Photo", "Set as wallpaper", assetPath); 
                                        Analytics.trackAction("Photo", "Set as wallpaper");
                                    }
                                    catch (IOException ex) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException ex) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * An inner, non-static class so it can read and clear the activity's wallpaperPending; each
     * wallpaper change while the flag is up produces one toast, after which the flag is down
     * again.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Opens the detail screen for the tapped photo, passing the position as the "index_position"
     * extra. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of that
     * screen. The launch itself goes through Navigator.navigate.
     */
    @Override
    public final void onIndexChanged(int position) {
        Intent intent;

        try {
            // The class is looked up by name at run time; if it cannot be found, the empty catch
            // below ignores the tap.
            Class cls = Class.forName("com.mivorio.dev518376.app500149.Gallery67153_Content");
            intent = new Intent(this, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.navigate(this, intent);
        }
        catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery67153_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static NavigationHelper with the "material" argument.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id carries the adapter position and the group id the action, both set in
     * ThumbnailHolder.onCreateContextMenu: 1 sets a wallpaper, 3 shares and 2 is consumed with no
     * action. Any other group goes to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = item.getItemId();

        // A holder that is not bound reports NO_POSITION, and such an item falls through to super.
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    // Set as wallpaper
                    if (wallpaperEnabled == true) {
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // True after an earlier denial; the dialog asks first, and only its OK
                            // button sends the request. Cancel leaves pendingPosition set but
                            // unused.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int button) {
                                        if (button == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery67153.this, 
                                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
                                                permissionRequestCode);
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create()
                                    .show();
                            }
                            else {
                                ActivityCompat.requestPermissions(this, 
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
                                    2);
                            }
                        }
                        else {
                            // Permission is already held, so the wallpaper is set at once with no
                            // prompt.
                            setAsWallpaper(position);
                        }
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    // Share photo
                    Intent shareIntent = null;
                    if (shareEnabled == true) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        // The type is fixed to image/jpeg whatever the asset's extension.
                        shareIntent.setType("image/jpeg");
                        String assetPath = getPhotoAssetPath(position);
                        if (assetPath != "") {
                            // Points at the app's FileAssetProvider authority with the asset path
                            // appended, so sharing writes no file to storage first.
                            Uri fileUri = Uri.parse("content://com.mivorio.dev518376.app500149.provider.FileAssetProvider/" + assetPath);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        else {
                            // An empty asset path yields no intent, and nothing is launched.
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // whole life of the activity, including while it is paused or stopped.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (this.toolbarThemeId == -1) {
            this.toolbarThemeId = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Gallery67153_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Cells start at a third of the shorter screen side, the column count is rounded up,
            // and the size is then recomputed to fill the width. Portrait 1080x1920 gives
            // min(360,640)=360 and 3 columns of 360. Landscape 1920x1080 gives 360, then 1920/360
            // truncates to 5 while 5.33 is larger, so 6 columns of 320.
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / itemSize;
            // The floating-point comparison detects a remainder, so the integer division is
            // rounded up.
            if (columnCount < (double)display.getWidth() / itemSize) {
                columnCount++;
            }
            // Integer division can leave a few pixels of the width unused.
            itemSize = display.getWidth() / columnCount;

            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            // layoutMode is 1 in this code, so the grid branch is the one taken.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, itemSize, this);
            if (layoutMode == 1) {
                // The spacing decoration is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // onDelayedAdLoad repeats this call into the same contentAdLayout container.
        AdsLoader.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdsLoader.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the wallpaper request code is handled here. Empty grantResults, as from an
        // interrupted request, counts as a denial, and a denial does nothing.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(pendingPosition);
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // onCreate looks up R.id.recycler and R.id.contentAdLayout, so this layout is the one
        // expected to supply them.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Its item count is the length of R.array.Gallery67153_photo_index_files, read once in the
     * constructor. Each cell is a square of the size computed in onCreate, and its image is
     * requested from the shared BitmapCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        int photoNamesResId = R.array.Gallery67153_photo_index_files;

        String[] photoNames;
        Resources resources;
        private BitmapCache imageLoader = null;
        private int itemSize;
        private IndexListener listener;
        private final LayoutInflater inflater;

        /**
         * Taps go to the IndexListener, and long presses build the context menu; the menu listener
         * is attached only when at least one menu action is enabled.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private IndexListener clickListener;

            public ThumbnailHolder(View view, int size, IndexListener listener) {
                super(view);
                clickListener = listener;
                view.setOnClickListener(this);
                if (wallpaperEnabled == true || shareEnabled == true) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition may be NO_POSITION here, and it is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onIndexChanged(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled == true) {
                    // The menu item id is the adapter position and the group id names the action;
                    // onContextItemSelected decodes both.
                    contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled == true) {
                    contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }


        public PhotoAdapter(Context context, int size, IndexListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = BitmapCache.getInstance(context);
            resources = context.getResources();
            photoNames = resources.getStringArray(photoNamesResId);
            itemSize = size;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ThumbnailHolder holder = (ThumbnailHolder)viewHolder;
            if (holder != null && holder.thumbnail != null) {
                // The view's tag holds the asset path while the load is outstanding; when
                // getDrawable returns a drawable at once, the image is shown immediately and the
                // tag is cleared.
                String resourceTag = "Gallery67153/gallery_0/" + photoNames[i];
                ImageRequest request = new ImageRequest(holder.thumbnail, resourceTag);
                holder.thumbnail.setTag(resourceTag);
                BitmapDrawable drawable = imageLoader.getDrawable(resourceTag, request);
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated against the parent for layout parameters but not attached, because
            // RecyclerView attaches the item view itself.
            View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailHolder(v, itemSize, listener);
        }
    }
}
