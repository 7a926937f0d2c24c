/*
 * Loads bitmaps for ImageViews on a fixed-size worker pool and hands them to the UI thread through
 * a Handler. Each worker looks in the ConstantClass memory cache first, then in a file named by
 * the URL's hashCode, then on the network, and puts any loaded bitmap into the memory cache. The
 * imageViews map holds the last URL asked for each view. Workers check it before loading, before
 * posting and again on the UI thread, so a result for a recycled row is dropped. The AR path skips
 * that map and uses arImageViews only to stop duplicate submissions for one view.
 */
package com.cyvenor.hupoz.constant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.R;

/*
 * 下载并显示图片，可以实现另外浮现动画
 */

public class ImageDownLoader {
	// 存储下载图片任务的线程池
	private ExecutorService executorService;
	// 存储当前Activity所需下载和显示的图片
	private Map<ImageView, String> imageViews;
	// 在AR界面里缓存图片用
	private List<ImageView> arImageViews;
	// 操作UI线程进行图片的更新
	private Handler handler;
	// 依附的Activity
	private Context context;

	/**
	 * Must be built on a thread with a Looper, normally the main thread, because the no-argument
	 * Handler binds to the current thread's Looper and every UI update is posted to it.
	 */
	public ImageDownLoader(Context context, int threads_num) {
		this.context = context;
		this.handler = new Handler();
		// 按给定的线程数初始化任务线程池
		this.executorService = Executors.newFixedThreadPool(threads_num);
		// Weak keys let an entry disappear once its ImageView is garbage-collected; the map is
		// synchronized because worker threads read it while the UI thread writes it.
		this.imageViews = Collections
				.synchronizedMap(new WeakHashMap<ImageView, String>());
		// Synchronized because workers remove views from it while the UI thread adds and checks
		// them.
		this.arImageViews = Collections
				.synchronizedList(new ArrayList<ImageView>());
	}

	// 将任务存储在imageViews中
	public void addNewMission(ImageView imageView, String imageUrl) {
		// A later call for the same view overwrites its URL, and that is what marks older
		// in-flight loads for that view as stale.
		if (imageView != null) {
			this.imageViews.put(imageView, imageUrl);
		}
	}

	// 防止重用,一般是ListView中，滚动的时候，调用getView方法时会调用这个loadImage方法
	private boolean imageViewReused(ImageView imageView, String imageUrl) {
		// Returns true when the view has no recorded URL or a different one; a view mapped to URL
		// b while a load for URL a runs gives true. A null map or a null view counts as not
		// reused, so the load goes ahead.
		if (imageViews != null && imageView != null) {
			String tag = imageViews.get(imageView);
			if ((TextUtils.isEmpty(tag) || !tag.equals(imageUrl))) {
				return true;
			}
		}
		return false;
	}

	// 实现单张图片阴影效果
	public void shadowImageShow(Bitmap bitmap, ImageView shadowImageView) {
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Takes a full-width strip that starts a quarter of the way down and is 17.5% of the
			// height tall; a 200x400 bitmap gives y 100 and a strip 70 pixels high.
			Bitmap shadowBitmap = Bitmap.createBitmap(bitmap, 0, height / 4,
					width, (int) (height * 0.175));
			BitmapDrawable bitmapDrawable = new BitmapDrawable(shadowBitmap);
			shadowImageView.setBackgroundDrawable(bitmapDrawable);
		} else {
			// A null bitmap clears any shadow left over from an earlier image.
			shadowImageView.setBackgroundDrawable(null);
		}
	}

	// 异步下载图片
	public void loadImage(final String imageUrl, final ImageView imageView) {
		// Only views first registered with addNewMission load anything: with no recorded URL
		// imageViewReused returns true and the task ends at once, and lazyLoadImage does that
		// registering.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// 防止图片在被获取之前View已经被重新利用了
				if (imageViewReused(imageView, imageUrl) == true
						|| TextUtils.isEmpty(imageUrl) == true) {
					return;
				}
				// The cache file name is the URL's hashCode written as a decimal string, the same
				// name the other load methods use.
				String path = "" + imageUrl.hashCode();
				Bitmap bitmap = ConstantClass.getBitmapFromMemCache(imageUrl);
				if (bitmap == null) {
					if (ConstantClass.isFileExist(path) == true) {
						bitmap = ConstantClass.loadBitmapFromSd(path);
					} else {
						bitmap = ConstantClass.getRawImageFromNet(imageUrl);
					}
					// Only non-null results are cached, so a failed load is tried again on the
					// next request.
					if (bitmap != null) {
						ConstantClass.addBitmapToMemoryCache(imageUrl, bitmap);
					}
				}

				if (bitmap != null) {
					final Bitmap finalBitmap = bitmap;
					// Checked before posting to skip a UI round trip when the view already wants
					// another URL, and checked once more inside the posted code because the view
					// can be reused while the message waits.
					if (imageViewReused(imageView, imageUrl) == false) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The isRecycled test skips a bitmap recycled between loading and
								// display, since drawing a recycled bitmap throws.
								if (imageViewReused(imageView, imageUrl) == false
										&& finalBitmap != null
										&& finalBitmap.isRecycled() == false) {
									imageView.setImageBitmap(finalBitmap);
									// The fade-in plays only for images loaded here; cache hits in
									// lazyLoadImage are set without it.
									Animation imageShowAnimation = AnimationUtils
											.loadAnimation(context,
													R.anim.image_show_animation);
									imageView
											.startAnimation(imageShowAnimation);
								}
							}
						});
					}

				}

			}
		});
	}

	// 异步下载图片，不实现动画效果
	public void loadImageWithoutAnimation(final String imageUrl,
			final ImageView imageView) {
		// Same lookup and reuse checks as loadImage, but the image is set without the show
		// animation.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				if (imageViewReused(imageView, imageUrl) == true
						|| TextUtils.isEmpty(imageUrl) == true) {
					return;
				}
				String path = "" + imageUrl.hashCode();
				Bitmap bitmap = ConstantClass.getBitmapFromMemCache(imageUrl);
				if (bitmap == null) {
					if (ConstantClass.isFileExist(path) == true) {
						bitmap = ConstantClass.loadBitmapFromSd(path);
					} else {
						bitmap = ConstantClass.getRawImageFromNet(imageUrl);
					}
					if (bitmap != null) {
						ConstantClass.addBitmapToMemoryCache(imageUrl, bitmap);
					}
				}
				if (bitmap != null) {
					final Bitmap finalBitmap = bitmap;
					if (imageViewReused(imageView, imageUrl) == false) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (imageViewReused(imageView, imageUrl) == false
										&& finalBitmap != null
										&& finalBitmap.isRecycled() == false) {
									imageView.setImageBitmap(finalBitmap);
								}
							}
						});
					}
				}
			}
		});
	}

	/*
	 * 加载头像和计算其在头像框中的位置
	 */
	public void loadAvatar(final String imageUrl, final ImageView imageView,
			final ImageView shadowImageView) {
		// Like loadImage, but on display it also fills shadowImageView from the same bitmap
		// through shadowImageShow; the reuse checks look only at imageView, not at the shadow
		// view.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				if (imageViewReused(imageView, imageUrl) == true
						|| TextUtils.isEmpty(imageUrl) == true) {
					return;
				}
				String path = "" + imageUrl.hashCode();
				Bitmap bitmap = ConstantClass.getBitmapFromMemCache(imageUrl);
				if (bitmap == null) {
					if (ConstantClass.isFileExist(path) == true) {
						bitmap = ConstantClass.loadBitmapFromSd(path);
					} else {
						bitmap = ConstantClass.getRawImageFromNet(imageUrl);
					}
					if (bitmap != null) {
						ConstantClass.addBitmapToMemoryCache(imageUrl, bitmap);
					}
				}
				if (bitmap != null) {
					final Bitmap finalBitmap = bitmap;
					if (imageViewReused(imageView, imageUrl) == false) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (imageViewReused(imageView, imageUrl) == false
										&& finalBitmap != null
										&& finalBitmap.isRecycled() == false) {
									imageView.setImageBitmap(finalBitmap);
									shadowImageShow(finalBitmap,
											shadowImageView);

									Animation imageShowAnimation = AnimationUtils
											.loadAnimation(context,
													R.anim.image_show_animation);
									imageView
											.startAnimation(imageShowAnimation);
								}
							}
						});
					}
				}
			}
		});
	}

	// 先从内存缓存取图片，没有则异步下载
	public void lazyLoadImage(String imageUrl, ImageView imageView) {
		// An empty URL returns without touching the view, so whatever image it showed stays.
		if (TextUtils.isEmpty(imageUrl) == true) {
			return;
		}
		Bitmap bitmap = ConstantClass.getBitmapFromMemCache(imageUrl);
		if (bitmap != null) {
			// Registers the new URL so a load still running for the row's old one sees the reuse.
			addNewMission(imageView, imageUrl);
			imageView.setImageBitmap(bitmap);
		} else {
			// Clearing first keeps a recycled row from showing the previous item's image until the
			// download finishes.
			imageView.setImageBitmap(null);
			// 存储下载任务，为了防止ImageView被重新利用
			addNewMission(imageView, imageUrl);
			loadImage(imageUrl, imageView);
		}
	}

	/**
	 * Same as lazyLoadImage, but cache misses go to loadImageWithoutAnimation.
	 */
	public void lazyLoadImageWithoutAnimation(String imageUrl,
			ImageView imageView) {
		if (TextUtils.isEmpty(imageUrl) == true) {
			return;
		}
		Bitmap bitmap = ConstantClass.getBitmapFromMemCache(imageUrl);
		if (bitmap != null) {
			addNewMission(imageView, imageUrl);
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(null);
			// 存储下载任务，为了防止ImageView被重新利用
			addNewMission(imageView, imageUrl);
			loadImageWithoutAnimation(imageUrl, imageView);
		}
	}

	// 结束图片下载器
	public void closeImageDownLoader() {
		// 任务关闭
		if (executorService != null) {
			// shutdown lets queued and running tasks finish but rejects new submissions, so no
			// load method may be called afterwards.
			executorService.shutdown();
		}
		if (imageViews != null) {
			imageViews.clear();
			// With the map null, imageViewReused reports false, so tasks still queued set their
			// images without a reuse check.
			imageViews = null;
		}
	}

	// 记录AR界面中正在加载的ImageView，加载后需要移除
	private void arAddNewMission(ImageView imageView) {
		if (imageView != null) {
			this.arImageViews.add(imageView);
		}
	}

	// 在AR界面中使用的方法,手动删除使用过的ArImageView
	public void arLazyLoadImage(String imageUrl, ImageView imageView) {
		// Unlike lazyLoadImage this never records the URL, so no reuse check applies; the list is
		// keyed by view alone, so a request for a new URL on a view still loading another one is
		// not submitted.
		if (TextUtils.isEmpty(imageUrl) == true) {
			return;
		}
		Bitmap bitmap = ConstantClass.getBitmapFromMemCache(imageUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(null);
			// 同一个ImageView正在加载时不再重复提交任务
			if (arImageViews.contains(imageView) == false) {
				arAddNewMission(imageView);
				arLoadImage(imageUrl, imageView);
			}
		}
	}

	/**
	 * On success the view is unlisted only on the UI thread after its image is set; until then
	 * arLazyLoadImage submits nothing new for it.
	 */
	private void arLoadImage(final String imageUrl, final ImageView imageView) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(imageUrl) == false) {
					String path = "" + imageUrl.hashCode();
					Bitmap bitmap = ConstantClass
							.getBitmapFromMemCache(imageUrl);
					if (bitmap == null) {
						if (ConstantClass.isFileExist(path) == true) {
							bitmap = ConstantClass.loadBitmapFromSd(path);
						} else {
							bitmap = ConstantClass.getRawImageFromNet(imageUrl);
						}
						if (bitmap != null) {
							ConstantClass.addBitmapToMemoryCache(imageUrl,
									bitmap);
						}
					}

					if (bitmap != null) {
						final Bitmap finalBitmap = bitmap;
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (finalBitmap != null
										&& finalBitmap.isRecycled() == false) {
									imageView.setImageBitmap(finalBitmap);
									arImageViews.remove(imageView);
								}
							}
						});
					} else {
						// A failed load unlists the view, so the next arLazyLoadImage tries again.
						arImageViews.remove(imageView);
					}
				}
			}
		});
	}
}
