/*
 * Keeps one splash-screen advert whose fields are mirrored into a preferences store named
 * SPLASHADVERT, so they survive restarts. The private constructor reloads every field from that
 * store, and each setter writes its value through to it. getSplashAdv asks the API for the current
 * advert, stores the first result's fields and downloads its picture through Glide into a disk
 * cache file, recording that file's path once it is written. Callers then check isExpire and
 * isDownloadOK before decoding the cached file with getImageBitmap, and clear removes every stored
 * key.
 */
package com.evrodor.yeemiao.vo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evrodor.yeemiao.SP;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.AdvSplashResponse;
import com.evrodor.yeemiao.util.IoUtils;
import com.evrodor.yeemiao.util.StorageUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

public class SplashAdvert {

	/**
	 * Subdirectory of the disk cache path that holds downloaded advert pictures, with one file per
	 * picture URL.
	 */
	private final String SPLASH_ADV_IMAGE_CACHE_DIR = "splash_adv_image";

	/**
	 * Preference keys, one per persisted field; renaming one loses the value already saved under
	 * the old key.
	 */
	private final String SP_KEY_ID = "advert_id";
	private final String SP_KEY_TYPE = "advert_type";
	private final String SP_KEY_NAME = "advert_name";
	private final String SP_KEY_LINK_TYPE = "advert_link_type";
	private final String SP_KEY_START_DATE = "advert_start_date";
	private final String SP_KEY_END_DATE = "advert_end_date";
	private final String SP_KEY_IMAGE_URL = "advert_image_url";
	private final String SP_KEY_EXTRA_URL = "advert_url";
	private final String SP_KEY_EXTRA_ID = "advert_extra_id";
	private final String SP_KEY_IMAGE_LOCAL_PATH = "image_local_path";
	
	/**
	 * Created on the first getInstance call and returned by each later one.
	 */
	public static SplashAdvert mInstance = null;

	private SP advertSP;
	
	/**
	 * A value of -1 in id, type, linkType or extraId means nothing has been stored yet or the
	 * advert was cleared.
	 */
	private long id;
	private int type;
	private int linkType;
	/**
	 * Start and end times are kept as text in the yyyy-MM-dd HH:mm:ss form that isExpire parses
	 * them with.
	 */
	private String startTime;
	private String endTime;
	private String imageUrl;
	private String extraUrl;
	private long extraId;
	private String imageLocalPath;
	private String name;

	/**
	 * Restores the last stored advert; a missing key gives -1 for numbers and null for strings.
	 */
	private SplashAdvert() {
		advertSP = new SP("SPLASHADVERT");
		
		id = advertSP.getLong(SP_KEY_ID,-1);
		type = advertSP.getInt(SP_KEY_TYPE,-1);
		linkType = advertSP.getInt(SP_KEY_LINK_TYPE, -1);
		name = advertSP.getString(SP_KEY_NAME,null);
		startTime = advertSP.getString(SP_KEY_START_DATE, null);
		endTime = advertSP.getString(SP_KEY_END_DATE,null);
		imageUrl = advertSP.getString(SP_KEY_IMAGE_URL, null);
		extraUrl = advertSP.getString(SP_KEY_EXTRA_URL,null);
		extraId = advertSP.getLong(SP_KEY_EXTRA_ID, -1);
		imageLocalPath = advertSP.getString(SP_KEY_IMAGE_LOCAL_PATH,null);
	}
	
	public static SplashAdvert getInstance(){
		if (mInstance == null) {
			mInstance = new SplashAdvert();
		}
		
		return mInstance;
	}


	/**
	 * Each setter updates the field and writes the value to preferences at once, so the in-memory
	 * and stored values stay equal.
	 */
	public void setId(long id) {
		this.id = id;
		advertSP.putLong(SP_KEY_ID, id);
	}
	
	public long getId() {
		return id;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
		advertSP.putInt(SP_KEY_TYPE, type);
	}

	public int getLinkType() {
		return linkType;
	}

	public void setLinkType(int linkType) {
		this.linkType = linkType;
		advertSP.putInt(SP_KEY_LINK_TYPE, linkType);
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
		advertSP.putString(SP_KEY_START_DATE, startTime);
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
		advertSP.putString(SP_KEY_END_DATE, endTime);
	}

	public String getExtraUrl() {
		return extraUrl;
	}
	
	public void setExtraUrl(String url) {
		this.extraUrl = url;
		advertSP.putString(SP_KEY_EXTRA_URL, extraUrl);
	}

	public long getExtraId() {
		return extraId;
	}

	public void setExtraId(long extraId) {
		this.extraId = extraId;
		advertSP.putLong(SP_KEY_EXTRA_ID, extraId);
	}

	public void setImageLocalPath(String path) {
		this.imageLocalPath = path;
		advertSP.putString(SP_KEY_IMAGE_LOCAL_PATH, imageLocalPath);
	}

	/**
	 * Returns false only when both times are stored and the current time lies inside the inclusive
	 * window; for example, with no end time stored the advert counts as expired.
	 */
	public boolean isExpire() {
		boolean expire = true;

		if (startTime != null && endTime != null) {
			Date startDate = TimeUtils.parse(startTime, "yyyy-MM-dd HH:mm:ss");
			Date endDate = TimeUtils.parse(endTime, "yyyy-MM-dd HH:mm:ss");
			Date nowDate = new Date();
			if (startDate.getTime() <= nowDate.getTime() && nowDate.getTime() <= endDate.getTime()) {
				expire = false;
			}
		}

		return expire;
	}

	/**
	 * True only when a local path is stored and it points at an existing regular file, so a
	 * deleted cache file counts as not downloaded.
	 */
	public boolean isDownloadOK() {
		boolean ok = false;

		if (!TextUtils.isEmpty(imageLocalPath)) {
			File file = new File(imageLocalPath);
			if (file.exists() && file.isFile()) {
				ok = true;
			}
		}

		return ok;
	}

	/**
	 * Decodes the cached file, or returns null when no path is stored or decoding fails.
	 */
	public Bitmap getImageBitmap() {
		Bitmap imageBitmap = null;
		if (!TextUtils.isEmpty(imageLocalPath)) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the
				// memory a full-screen image needs; it drops alpha.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				imageBitmap = BitmapFactory.decodeFile(imageLocalPath, options);
			} catch (OutOfMemoryError ex) {
				imageBitmap = null;
			}
		}

		return imageBitmap;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String url) {
		this.imageUrl = url;
		advertSP.putString(SP_KEY_IMAGE_URL, imageUrl);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		advertSP.putString(SP_KEY_NAME, name);
	}

	/**
	 * Fetches the advert list and stores only its first entry, and only when that entry has a
	 * picture URL; errors are ignored, which leaves the stored advert as it was.
	 */
	public void getSplashAdv() {

		API.getSplashAdv(null, new ResponseListener<AdvSplashResponse>() {
			@Override
			public void onError(HError error) {

			}

			@Override
			public void onSuccess(AdvSplashResponse response) {
				final List<AdvSplashResponse.Result> list = response.getData();

				if (list != null && list.size() > 0 && list.get(0).picture != null) {
					final AdvSplashResponse.Result result = list.get(0);

					// Work is done when the server advert differs from the stored id or its image
					// file is missing, so a failed download is retried on the next call even for
					// the same advert.
					if (result.id != getId() || !isDownloadOK()) {
						// Glide loads asynchronously, so the setters below run first and the local
						// path is set later, once the bitmap arrives.
						Glide.with(YeemiaoApp.getInstance()).asBitmap().load(result.picture)
								.into(new SimpleTarget<Bitmap>() {
									@Override
									public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
										// The MD5 of the URL names the file, so the same URL
										// always maps to the same cache file and a new URL gets a
										// new one.
										String imageKey = StringUtils.md5(result.picture);
										File imageFile = new File(StorageUtils.getDiskCachePath(SPLASH_ADV_IMAGE_CACHE_DIR), imageKey);
										// An existing file for this URL is kept as is, and only
										// its local path is stored in that case.
										if (!imageFile.exists() || !imageFile.isFile()) {
											// Creates the cache directory on first use.
											if (!imageFile.getParentFile().exists()) {
												imageFile.getParentFile().mkdirs();
											}

											boolean ok = IoUtils.writeToFile(resource, imageFile.getAbsolutePath());
											// On a failed write the previously stored local path
											// is left unchanged.
											if (ok) {
												setImageLocalPath(imageFile.getAbsolutePath());
											}
										} else {
											setImageLocalPath(imageFile.getAbsolutePath());
										}
									}
								});

						// These run right after the download starts, so the id can already match
						// while the image is still missing; isDownloadOK covers that gap on the
						// next fetch.
						setId(result.id);
						setType(result.type);
						setLinkType(result.linkType);
						setStartTime(result.startTime);
						setEndTime(result.endTime);
						setImageUrl(result.picture);
						setName(result.adName);
						setExtraId(result.articleId);
						setExtraUrl(result.contentLink);
					}
				}
			}
		});
	}
	
	/**
	 * Resets the advert fields to the constructor's defaults and removes every stored key,
	 * including the local image path key; the cached image file itself stays on disk.
	 */
	public void clear(){
		id = -1;
		type = -1;
		linkType = -1;
		name = null;
		startTime = null;
		endTime = null;
		imageUrl = null;
		extraUrl = null;
		extraId = -1;
		
		advertSP.remove(SP_KEY_ID);
		advertSP.remove(SP_KEY_TYPE);
		advertSP.remove(SP_KEY_LINK_TYPE);
		advertSP.remove(SP_KEY_NAME);
		advertSP.remove(SP_KEY_START_DATE);
		advertSP.remove(SP_KEY_END_DATE);
		advertSP.remove(SP_KEY_IMAGE_URL);
		advertSP.remove(SP_KEY_EXTRA_URL);
		advertSP.remove(SP_KEY_EXTRA_ID);
		advertSP.remove(SP_KEY_IMAGE_LOCAL_PATH);
	}
}
