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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery67153_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();

	/** The currently used page adapter. */
	PhotoPagerAdapter pagerAdapter;

	/** The main view pager. Displays one photo at a time in a different page. */
	PhotoViewPager photoPager;

	int selectedPosition = -1;

	/** If true, the app should start the viewpager showing the initial position
	 * provided by the intent. */
	private boolean useIndexFromIntent = true;

	/** If true, set as wallpaper is available. */
	private boolean wallpaperEnabled = !Capabilities.isWallpaperRestricted();

	/** If true, sharing the photo is available. */
	private boolean shareEnabled = true;

	/** Default caption state; if false the captions menu item is removed. */
	private boolean captionsDefault = false;

	/** This BroadcastReceiver intercepts WALLPAPER_CHANGED broadcasts. */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

	/** Used to show a toast when the wallpaper has been set. */
	private boolean wallpaperJustSet = false;

	/** State value to indicate whether captions over the photos are currently visible. */
	private boolean captionsVisible = captionsDefault;

	/** Bitmap cache handed to every photo fragment in the viewpager. */
	private BitmapCache bitmapCache = null;

	/** Exports the photo indicated by the position from assets to the external Pictures
	 * directory. This is required for the "set as" functionality. The result is a
	 * file Uri of the copied file.
	 *
	 * @param photoPosition The position of the photo to export as wallpaper
	 * @param exportingForWallpaper If true, the exported file is named "wallpaper".
	 *
	 * @return Uri to the exported file or null if there was an error.
	 */
	private Uri exportPhoto(int photoPosition, final boolean exportingForWallpaper) {
		Uri result = null;

		String assetPath = getPhotoAssetPath(photoPosition);
		if (assetPath != "") {
			final Uri assetUri = Uri.parse(assetPath);
			if (assetUri == null)
				return null;

			// The extension is everything from the last dot of the last path segment, e.g.
			// "Gallery67153/gallery_0/rose.png" gives ".png".
			String fileName = assetUri.getLastPathSegment();
			String fileExtension = fileName.substring(fileName.lastIndexOf("."));
			// For wallpaper exports the base name becomes "wallpaper" and only the extension is
			// kept, so "rose.png" is written as wallpaper.png, or wallpaper1.png if that name is
			// taken.
			if (exportingForWallpaper) {
				if (fileName == null || "".equals(fileName)) {
					fileName = "wallpaper";
					fileExtension = ".jpg";
				} else {
					fileExtension = fileName.substring(fileName.lastIndexOf("."));
					fileName = "wallpaper";
				}
			} else {
				if (fileName == null || "".equals(fileName)) {
					fileName = "image";
					fileExtension = ".jpg";
				}
			}

			File destinationDirectory;
			// getExternalStoragePublicDirectory exists only from API 8; older devices get the same
			// Pictures subfolder built by hand from the storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				destinationDirectory = new File(
						Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_PICTURES), File.separator +
						"Valentines Day Wallpapers");
			} else {
				destinationDirectory = new File(
						Environment.getExternalStorageDirectory() + File.separator +
						"Pictures" + File.separator + "Valentines Day Wallpapers");
			}

			if (!destinationDirectory.exists()) {
				destinationDirectory.mkdirs();
			}

			String destinationFilePath = destinationDirectory.getAbsolutePath();
			if (destinationFilePath != null) {
				destinationFilePath = uniqueFileUrl(destinationFilePath, fileName, fileExtension);
			}

			if (destinationFilePath != null) {
				result = Uri.parse(destinationFilePath);
			}

			File destinationFile = (result != null) ? new File(result.getPath()) : null;
			if (destinationFile != null) {
				try {
					// openFd only succeeds for assets stored uncompressed in the package;
					// otherwise it throws, and the IOException is caught below.
					final AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(assetPath);
					copyAssetToFile(assetDescriptor, destinationFile);
					
					//make the photo discoverable using a MediaScanner
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
					sendBroadcast(mediaScanIntent);
					
				} catch (IOException e) {
					e.printStackTrace();
					result = null;
				}
			}
		}
		return result;
	}

	/** Finds or creates a matching media store Uri for the supplied file.
	 *
	 * @param context The context to use.
	 * @param file The file to find a matching Uri for. May or may not exist,
	 *             that's ok.
	 *
	 * @return The Uri, or null if not found.
	 */
	private static Uri findOrInsertMediaUri(final Context context, File file) {
		final String absPath = file.getAbsolutePath();

		// Does the file already have corresponding Uri?
		Cursor cur = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
				new String[] { absPath }, null);

		// If several rows share the path, only the first is used.
		if (cur != null && cur.moveToFirst()) {
			final int imageId = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
			cur.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					String.valueOf(imageId));
		} else {
			if (cur != null)
				cur.close();
			// If not, add the file to media library.
			if (file.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.ImageColumns.DATA, absPath);
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						values);
			} else {
				return null;
			}
		}
	}

	/** Returns a file:// url in basePath whose file name does not exist yet,
	 * appending a counter to the partial name when needed. */
	private static String uniqueFileUrl(String basePath, String filePartialName, String fileExtension) {
		int i = 0;
		String fileName = filePartialName + fileExtension;
		File file = new File(basePath, fileName);
		// Probes with a counter from 1 upward until a name is free, e.g. wallpaper.jpg, then
		// wallpaper1.jpg, then wallpaper2.jpg.
		while (file.exists()) {
			i++;
			fileName = filePartialName + i + fileExtension;
			file = new File(basePath, fileName);
		}

		return ("file://" + basePath + File.separator + fileName);
	}

	/** The RequestPermissionResult request code we use for storage access. */
	private int storagePermissionRequestCode;

	/** Checks whether file storage permission is granted and sets the current
	 * photo as wallpaper. */
	private void checkStoragePermissionThenSet() {
		// Code 2 must match case 2 in onRequestPermissionsResult, which resumes setAsWallpaper
		// once access is granted.
		storagePermissionRequestCode = 2;
		int currentPermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (currentPermission != PackageManager.PERMISSION_GRANTED) {
			// The rationale dialog shares one listener for both buttons, so only the positive
			// button sends the permission request; the negative one just dismisses it.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat.requestPermissions(Gallery67153_Content.this, new String[] {
												Manifest.permission.WRITE_EXTERNAL_STORAGE
											}, storagePermissionRequestCode);
								}
							}
						});
			} else {
				ActivityCompat.requestPermissions(this, new String[] {
							Manifest.permission.WRITE_EXTERNAL_STORAGE
						}, 2);
			}
		} else {
			// Already granted: act on the page that is showing now.
			setAsWallpaper(photoPager.getCurrentItem());
		}
	}

	/** Updates the state of the roll over text that is currently visible in
	 * a specific fragment. If the requested index is out of range i.e. the
	 * fragment does not exist, we ignore this call.
	 *
	 * @param captionsPosition The index of the fragment to update.
	 * @param captionsVisible If true, captions should be displayed, otherwise hidden.
	 * @param animate If true, animate the transition to state.
	 */
	private void updateFragmentCaptions(int captionsPosition, boolean captionsVisible, boolean animate) {
		// Bounds are checked because the scroll callback also passes position + 1, which equals
		// getCount() on the last page.
		if (captionsPosition >= 0 && captionsPosition < pagerAdapter.getCount()) {
			// instantiateItem returns the adapter's existing fragment for the position or builds
			// one through getItem, so this can create a page that has not been shown yet.
			final PhotoViewerFragment pvf = (PhotoViewerFragment)pagerAdapter.instantiateItem(
					photoPager, captionsPosition);
			if (pvf != null) {
				pvf.setCaptionsVisible(captionsVisible, animate);
			}
		}
	}

	/** 
	 * Copies the contents of an asset into a file on sdcard.
	 * @param assetDescriptor The asset to copy.
	 * @param target The target file to write.
	 * @throws IOException If reading, writing or closing fails.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetDescriptor, File target) throws IOException {
		OutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			byte[] buffer = new byte[8192];
			inputStream = new BufferedInputStream(assetDescriptor.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(target));
			int len;
			// read returns -1 at end of stream; only len bytes of each read are written, so the
			// final short chunk is not padded.
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				// Closing the buffered output flushes it, so the last partial buffer reaches the
				// file only at this point.
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/** This class is used to handle wallpaper changed broadcasts. */
	final class WallpaperChangedReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			// The receiver sees every wallpaper change; the toast shows only when this activity
			// set the flag, and clearing it limits it to one toast per set.
			if (wallpaperJustSet) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperJustSet = false;
			}
		}
	}

	/** Shows a dialog explaining the need to grant permission for the application to
	 *  perform a certain operation.
	 *
	 * @param message The explanatory text to show to the user.
	 * @param listener The on click listener for the positive and negative buttons.
	 *                 We reuse it and treat them exactly the same.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.create()
			.show();
	}

	/** Creates an intent to share a photo.
	 *
	 * @param photoPosition The photo position in the gallery to share.
	 *
	 * @return The intent, can be null.
	 */
	private Intent buildShareIntent(int photoPosition) {
		if (!shareEnabled)
			return null;
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		
		final String assetPath = getPhotoAssetPath(photoPosition);
		if (assetPath != "") {
			final String imageExtension = assetPath.substring(assetPath.lastIndexOf("."));
			// The name is the current time in milliseconds plus the asset's extension, e.g.
			// 1234567890123.png; each share writes a new file under getFilesDir().
			final String imageFileName = System.currentTimeMillis() + imageExtension;
			File out = new File(getFilesDir(), imageFileName);
			
			try {
				final InputStream in = getAssets().open(assetPath);
				final byte[] buffer = new byte[1024];
				final FileOutputStream fos = new FileOutputStream(out);
				while (true) {
					int read = in.read(buffer, 0, buffer.length);
					// The loop stops on -1 at end of stream and also on a zero-length read.
					if (read <= 0) {
						break;
					}
					fos.write(buffer, 0, read);
				}
				fos.close();
				in.close();
				
				// Authority is the package name plus ".provider", e.g.
				// com.mivorio.dev518376.app500149.provider.
				Uri finalUrl = FileProviderWrapper.getUriForFile(getApplicationContext(), 
					getPackageName() + ".provider", out);
				// Lets the receiving app read the content Uri through this grant.
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.putExtra(Intent.EXTRA_STREAM, finalUrl);				
				
				return shareIntent;
			} catch (Exception e) {
				return null;
			}			
		}
		return null;
	}

	/** Creates a share chooser intent for sharing a wallpaper in this application.
	 *
	 * @param photoPosition The photo position in the gallery to share.
	 *
	 * @return The intent, can be null.
	 */
	private Intent createShareChooser(int photoPosition) {
		if (!shareEnabled)
			return null;
		
		Intent shareIntent = buildShareIntent(photoPosition);
		if (shareIntent != null) {
			return Intent.createChooser(shareIntent, getString(R.string.share_using));
		}
		return null;
	}

	/** Returns the asset path for the supplied photo number.
	 *
	 * @param photoPosition The index of the photo to return the asset
	 *                      path of.
	 *
	 * @return The asset path, or an empty string if there is none.
	 */
	private String getPhotoAssetPath(int photoPosition) {
		String[] photoFileNames = getResources().getStringArray(R.array.Gallery67153_photo_files);
		// Positions out of range yield "", which callers check before using the path; getItem
		// builds the same "Gallery67153/gallery_0/" prefix, so both must change together.
		if (photoPosition >= 0 && photoPosition < photoFileNames.length && photoFileNames[photoPosition] != "")
			return "Gallery67153/gallery_0/" + photoFileNames[photoPosition];
		return "";
	}

	/** Sets a photo as wallpaper.
	 * @param photoPosition Index of the photo to set as wallpaper.
	 */
	private void setAsWallpaper(int photoPosition) {
		if (!wallpaperEnabled)
			return;
		
		// Before API 9, and unless the chooser is preferred, the asset is streamed straight
		// into WallpaperManager; otherwise the photo is exported and a "set as" chooser is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.usesChooser()) {
			//use direct API to set the image
			final String assetPath = getPhotoAssetPath(photoPosition);
			if (assetPath != "") {
				try {
					// Set before setStream so the WALLPAPER_CHANGED broadcast finds it true, and
					// reset on failure so a later change by another app shows no toast.
					wallpaperJustSet = true;
					InputStream is = getResources().getAssets().open(assetPath);
					WallpaperManager.getInstance(this).setStream(is);
					is.close();
					getActivityTitleForAnalytics();
					Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
					Analytics.trackAction("Photo", "Set as wallpaper");
				} catch (IOException e) {
					wallpaperJustSet = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
			}
			return;
		} else {
			//use "set as" intent to do it
			launchSetAsIntent(photoPosition);
		}
	}

	/** Launches the "Set picture as" intent for the photo specified by the photoPosition.
	 *
	 * @param photoPosition The position of the photo to set as wallpaper.
	 */
	private void launchSetAsIntent(int photoPosition) {
		if (!wallpaperEnabled)
			return;
		
		final String assetPath = getPhotoAssetPath(photoPosition);
		if (assetPath != "") {
			//export the wallpaper to the external pictures directory
			Uri photoUri = exportPhoto(photoPosition, wallpaperEnabled);

			Uri photoContentUri = null;
			// Handlers receive a media store content Uri, not the file Uri returned by the export.
			if (photoUri != null)
				photoContentUri = findOrInsertMediaUri(this, new File(photoUri.getPath()));

			if (photoContentUri != null) {
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(photoContentUri, "image/*");
				intent.putExtra("mimeType", "image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
				chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getActivityTitleForAnalytics();
				Analytics.trackEvent("Photo", "Set picture as", assetPath);
				Analytics.trackAction("Photo", "Set picture as");
				try {
					startActivity(chooserIntent);
				} catch (ActivityNotFoundException e) {
					if (WallpaperFallback.isAvailable()) {
						WallpaperFallback.launch(this);
					} else {
						//no "set as" handler: use direct API to set the image
						try {
							wallpaperJustSet = true;
							InputStream is = getResources().getAssets().open(assetPath);
							WallpaperManager.getInstance(this).setStream(is);
							is.close();
							getActivityTitleForAnalytics();
							Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
							Analytics.trackAction("Photo", "Set as wallpaper");
						} catch (IOException ioe) {
							wallpaperJustSet = false;
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						} catch (NullPointerException npe) {
						}
					}
				}
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int value) {
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
		//update captions on both pages taking part in the scroll, since quick
		//scrolls may not pass through every position
		updateFragmentCaptions(position, captionsVisible, false);
		updateFragmentCaptions(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		photoPager.pageState = null;
		updateFragmentCaptions(position, captionsVisible, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery67153_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() {
		int result = super.getDetailOverridesResId();
		// Unpinned detail styles are swapped for their pinned versions; any other style passes
		// through unchanged.
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
			result = R.style.DetailOverrides_PinnedNoImage;
		}
		return result;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return (getResources().getStringArray(R.array.activity_000_classes));
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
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

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = photoPager.getCurrentItem();
		if (index == -1)
			return super.onContextItemSelected(item);

		// Group ids match menu.add in onCreateContextMenu: 1 is wallpaper and 3 is share; group 2
		// is never added there.
		switch (item.getGroupId()) {
		case 1:
			if (wallpaperEnabled) {
				checkStoragePermissionThenSet();
			}
			return true;
		case 2:
			//do nothing for now. We do handle the presentation of captions,
			//but outside the context menu
			return true;
		case 3:
			if (shareEnabled) {
				Intent chooser = createShareChooser(index);
				if (chooser != null) {
					startActivity(chooser);
				}
			}
			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery67153_activity_title);

		// A saved state without the key defaults to captions shown; a fresh start uses
		// captionsDefault, which is false.
		captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean(
				"CaptionState", true) : captionsDefault;

		bitmapCache = BitmapCache.getInstance(this);
		
		final IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy; keep the pair together, since
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		photoPager = (PhotoViewPager)findViewById(R.id.pager);
		// A 16dp page margin converted to pixels, e.g. 32 px at density 2.0.
		photoPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		photoPager.setAdapter(pagerAdapter);
		photoPager.setOnPageChangeListener(this);
		
		if (useIndexFromIntent) {
			Bundle extras = getIntent().getExtras();
			int initialPosition = (extras != null) ? 
				extras.getInt("index_position", -1) : -1;
			// -1 means the extra is absent; a jump to a given index is made without a scroll
			// animation.
			if (initialPosition != -1) {
				photoPager.setCurrentItem(initialPosition, false);
			}
		}

		AdsLoader.loadAds(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			//we are not using this feature
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, 
				R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdsLoader.loadAds(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.set_as_wallpaper:
			checkStoragePermissionThenSet();
			return true;
		case R.id.share:
			Intent chooser = createShareChooser(photoPager.getCurrentItem());
			if (chooser != null) {
				startActivity(chooser);
			}
			return true;
		case R.id.captions:
			// The current page animates; other cached pages switch without animation. Pages whose
			// weak reference was cleared pick up captionsVisible when getItem recreates them.
			captionsVisible = !captionsVisible;
			final int currentIndex = photoPager.getCurrentItem();
			updateFragmentCaptions(currentIndex, captionsVisible, true);

			//trigger update of captions in the other cached fragments
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				Fragment fragment = null;
				WeakReference<Fragment> reference = pagerAdapter.fragmentCache.get(i);
				if (reference != null) {
					fragment = reference.get();
				}
				PhotoViewerFragment pvf = (PhotoViewerFragment)fragment;
				if (i != currentIndex && pvf != null) {
					pvf.setCaptionsVisible(captionsVisible, false);
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 2:
			// An empty grantResults array means the request was interrupted; then nothing is set.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(photoPager.getCurrentItem());
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Uses the same key and default as onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		if (out != null) {
			// The key "CaptionState" is read back in onCreate and onRestoreInstanceState.
			out.putBoolean("CaptionState", captionsVisible);
		}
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
		setContentView(R.layout.photo_main);
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Weak references, keyed by position, let the pager's fragments be collected without being
		 * held here.
		 */
		Map<Integer,WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The cleared reference stays in the map, so later lookups get null from get().
			WeakReference<Fragment> f = fragmentCache.get(position);
			if (f != null) {
				f.clear();
			}
		}

		@Override
		public final int getCount() {
			// The titles and captions arrays must be at least this long, because getItem indexes
			// them with the same position.
			String[] photoFileNames = getResources().getStringArray(R.array.Gallery67153_photo_files);
			return photoFileNames.length;
		}

		@Override
		public final Fragment getItem(int position) {
			Resources res = getResources();
			if (res != null) {
				String[] fileNames = res.getStringArray(R.array.Gallery67153_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery67153_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery67153_photo_captions);
				if (fileNames != null && titles != null && captions != null) {
					// New pages take the current captionsVisible, so recreated fragments match the
					// last toggle.
					return PhotoViewerFragment.newInstance("Gallery67153/gallery_0/" + fileNames[position], titles[position], 
						captions[position], captionsVisible, bitmapCache);
				}
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Every item is cast to PhotoViewerFragment, the only type getItem returns.
			Object o = super.instantiateItem(container, position);
			if (o != null) {
				PhotoViewerFragment f = (PhotoViewerFragment)o;
				WeakReference<Fragment> cache = fragmentCache.get(position);
				if (cache != null)
					cache.clear();
				fragmentCache.put(position, new WeakReference<Fragment>(f));
			}
			return o;
		}
	}
}
