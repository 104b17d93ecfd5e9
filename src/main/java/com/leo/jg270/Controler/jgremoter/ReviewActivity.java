/*
 * Shows the saved photos or videos as a three-column grid, opens a tapped item, and deletes the
 * items the user checks. onCreate wires the back, delete and photo/video buttons, then switchFile
 * loads the path list for the current media kind into dataList, which MyAdapter binds. Edit mode
 * lives in isEditing plus each entity's isShowCheckBox and isChecked flags. Tapping delete toggles
 * edit mode, and leaving it with items checked asks for confirmation, deletes the files and
 * reloads. Video thumbnails are built off the main thread by ThumbnailTask and kept in an
 * LruCache, while other files are loaded through Glide.
 */
package com.leo.jg270.Controler.jgremoter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.util.LruCache;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.buildwin.gosky.application.Utilities;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.leo.jg270.Controler.common.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReviewActivity extends AppCompatActivity {
    private ImageButton mBackButton;
    private RadioButton mPhotoButton, mVideoButton;
    private ImageButton mDeleteButton;
    private RecyclerView listview;
    /**
     * Selects which list switchFile loads; it starts as PHOTOS and is changed only by the two
     * radio buttons.
     */
    private MEDIA media;
    /**
     * Raw paths from the last load; the whole list is also handed to the photo browser.
     */
    private ArrayList<String> paths;
    private boolean isEditing;

    private MyAdapter adapter;
    /**
     * One entity per path, in the same order as paths, so an adapter position indexes both lists.
     */
    private List<MediaEntity> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_review);
        media = MEDIA.PHOTOS;

        mBackButton = (ImageButton) findViewById(R.id.review_back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same handling as onBackPressed, plus a toast on exit: in edit mode this clears
                // every check and hides the checkboxes instead of leaving the screen.
                if (isEditing) {
                    isEditing = false;
                    mDeleteButton.setImageResource(R.mipmap.gallery_delete);
                    for (int i = 0; i < dataList.size(); i++) {
                        MediaEntity entity = dataList.get(i);
                        entity.isChecked = false;
                        entity.isShowCheckBox = false;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showShortToast(ReviewActivity.this, R.string.exiting);
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            }
        });
        mDeleteButton = (ImageButton) findViewById(R.id.delete);
        mDeleteButton.setImageResource(isEditing ? R.mipmap.gallery_delete_h : R.mipmap.gallery_delete);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, so !isEditing below means the user was in edit mode
                // and is now leaving it.
                isEditing = !isEditing;
                if (!isEditing) {
                    if (isFileSelected()) {
                        new AlertDialog.Builder(ReviewActivity.this)
                                .setTitle(getResources().getString(R.string.delete))
                                .setMessage(getResources().getString(R.string.delete_files))
                                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int i) {
                                        // After deleting, switchFile rebuilds the list from
                                        // storage, so the grid shows whatever files remain.
                                        for (MediaEntity entity : dataList) {
                                            if (entity.isChecked) {
                                                File file = new File(entity.filePath);
                                                file.delete();
                                            }
                                        }
                                        switchFile();
                                        setEditMode(false);
                                    }
                                }).setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancel restores edit mode with the checkboxes and selections
                                // untouched, undoing the flip at the top of onClick.
                                isEditing = true;
                            }
                        }).setCancelable(false).create().show();
                    } else {
                        // Nothing is checked, so edit mode just ends and the checkboxes are hidden
                        // without a dialog.
                        setEditMode(false);
                    }

                } else {
                    setEditMode(true);
                }

            }
        });
        mPhotoButton = (RadioButton) findViewById(R.id.review_photo_button);
        // This runs before the listener is attached, so it does not trigger a load; the first load
        // is the switchFile call at the end of onCreate.
        mPhotoButton.setChecked(true);
        mPhotoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the button that becomes checked reloads; the one being unchecked gets
                // isChecked false and does nothing.
                if (isChecked) {
                    media = MEDIA.PHOTOS;
                    switchFile();
                }
            }
        });
        mVideoButton = (RadioButton) findViewById(R.id.review_video_button);
        mVideoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    media = MEDIA.VIDEOS;
                    switchFile();
                }
            }
        });


        listview = (RecyclerView) findViewById(R.id.listview);
        listview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Leaves a 20 px gap below every grid cell.
                outRect.set(0, 0, 0, 20);
            }
        });
        listview.setVerticalScrollBarEnabled(true);
        listview.setItemAnimator(new DefaultItemAnimator());
        listview.setLayoutManager(new GridLayoutManager(this, 3));

        // The adapter and dataList must exist before switchFile, which fills dataList and notifies
        // the adapter.
        adapter = new MyAdapter();
        dataList = new ArrayList<>();
        listview.setAdapter(adapter);
        switchFile();
    }

    /**
     * Shows or hides the checkbox on every entity, swaps the delete icon to match and redraws the
     * grid; it does not change isEditing or any isChecked flag.
     */
    private void setEditMode(boolean isShowCheckBox) {
        for (MediaEntity entity : dataList) {
            entity.isShowCheckBox = isShowCheckBox;
        }
        mDeleteButton.setImageResource(isShowCheckBox ? R.mipmap.gallery_delete_h : R.mipmap.gallery_delete);
        adapter.notifyDataSetChanged();
    }

    /**
     * Stops at the first checked entity; an empty list gives false.
     */
    private boolean isFileSelected() {
        boolean fileSelected = false;
        for (MediaEntity entity : dataList) {
            if (entity.isChecked) {
                fileSelected = true;
                break;
            }
        }
        return fileSelected;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads whenever the screen returns to the front, so on first start the list is loaded
        // both here and in onCreate, and any open edit mode is dropped.
        switchFile();
    }

    /**
     * Leaves edit mode, loads the path list for the current media kind, turns a null list into an
     * empty one with a toast, then rebuilds dataList, so all selections are lost.
     */
    private void switchFile() {
        isEditing = false;
        mDeleteButton.setImageResource(R.mipmap.gallery_delete);
        switch (media) {
            case PHOTOS:
                // The cast requires the returned list to be an ArrayList, since paths is later
                // passed to putStringArrayListExtra.
                paths = (ArrayList<String>) Utilities.loadPhotoList();
                if (paths == null) {
                    Toast.makeText(this, R.string.no_file, Toast.LENGTH_LONG).show();
                    paths = new ArrayList<>();
                }
                break;
            case VIDEOS:
                paths = (ArrayList<String>) Utilities.loadVideoList();
                if (paths == null) {
                    Toast.makeText(this, R.string.no_file, Toast.LENGTH_LONG).show();
                    paths = new ArrayList<>();
                }
                break;
        }
        FormateDataModel();
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the entry at the given grid position, choosing the viewer from the end of the file
     * path.
     */
    protected void displayMediaAtIndex(int index) {

        String path = dataList.get(index).filePath;
        Intent intent = new Intent();
        // Routing goes by file suffix. .avi and the RC car's .mjpg open in the in-app player, .mp4
        // goes to any external viewer through a content URI, and anything else is shown as a photo.
        if (path.endsWith("avi") || path.endsWith("mjpg")) {
            String title = new File(path).getName();
            VideoActivity.intentTo(this, path, title);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        } else if (path.endsWith("mp4")) {
            Uri videoUri = FileProvider.getUriForFile(this, "com.chip.imini.provider", new File(path));
            // These flags let the app that handles ACTION_VIEW read the content URI built by
            // FileProvider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(videoUri, "video/*");
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        } else {
            intent.setClass(this, PhotoBrowserActivity.class);
            // The browser gets the full path list plus the start index; the index is valid there
            // because dataList mirrors paths in order.
            intent.putExtra("index", index);
            intent.putStringArrayListExtra("imgs", paths);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }


    /**
     * Rebuilds dataList from paths with every entity unchecked and its checkbox hidden.
     */
    private void FormateDataModel() {
        dataList.clear();
        for (String path : paths) {
            MediaEntity entity = new MediaEntity();
            entity.isChecked = false;
            entity.isShowCheckBox = false;
            entity.filePath = path;
            dataList.add(entity);
        }

    }

    /**
     * Per-cell state: whether it is selected, whether its checkbox is visible, and the file it
     * stands for.
     */
    private class MediaEntity {
        boolean isChecked;
        boolean isShowCheckBox;
        String filePath;
    }

    @Override
    public void onBackPressed() {
        // In edit mode Back cancels the selection and stays on screen; otherwise it closes the
        // screen with a slide animation.
        if (isEditing) {
            isEditing = false;
            mDeleteButton.setImageResource(R.mipmap.gallery_delete);
            for (int i = 0; i < dataList.size(); i++) {
                MediaEntity entity = dataList.get(i);
                entity.isChecked = false;
                entity.isShowCheckBox = false;
                adapter.notifyDataSetChanged();
            }
        } else {
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    protected void hideBottomUIMenu() {
        // On API 12 to 18 only the navigation bar is hidden; from KitKat on, sticky immersive mode
        // hides both bars and lets them reappear briefly after a swipe from the edge.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmaps Glide holds in memory once the screen is gone.
        Glide.get(this).clearMemory();

    }

    private enum MEDIA {
        PHOTOS, VIDEOS
    }

    /**
     * Binds each entity to a grid cell, loading video thumbnails through its own tasks and cache
     * and everything else through Glide.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private LruCache<String, BitmapDrawable> mMemoryCache;
        private Bitmap mBitmap;

        public MyAdapter() {
            // Decoded once and shared by every AsyncDrawable as the placeholder image.
            mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.download);
            final int maxMemory = (int) Runtime.getRuntime().maxMemory();
            // maxMemory is in bytes, so with a 192 MiB heap the cache may hold 32 MiB of
            // thumbnails; sizeOf also returns bytes, so the units match.
            final int cacheSize = maxMemory / 6;
            mMemoryCache = new LruCache<String, BitmapDrawable>(cacheSize) {

                @Override
                protected int sizeOf(String key, BitmapDrawable bitmapDrawable) {
                    return bitmapDrawable.getBitmap().getByteCount();
                }
            };
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(ReviewActivity.this).inflate(R.layout.list_item_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final MediaEntity entity = dataList.get(position);
            String path = entity.filePath;
            // For videos the cached thumbnail is used at once if present; otherwise a task is
            // started unless this view is already loading the same path.
            if (Utilities.isVedioFile(path)) {
                BitmapDrawable bitmapDrawable = getBitmapDrawableFromMemoryCache(path);
                if (bitmapDrawable != null) {
                    holder.iv_preview.setImageDrawable(bitmapDrawable);
                } else {
                    if (cancelPotentialTask(path, holder.iv_preview)) {
                        ThumbnailTask thumbnailTask = new ThumbnailTask(holder.iv_preview);
                        // The placeholder carries a weak link to its task, so a later bind of this
                        // recycled view can find and cancel it.
                        AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), mBitmap, thumbnailTask);
                        holder.iv_preview.setImageDrawable(asyncDrawable);
                        thumbnailTask.execute(path);
                    }
                }
            } else {
                // Non-video files go to Glide, which shows the download icon while loading and if
                // loading fails.
                Glide.with(ReviewActivity.this)
                        .load(entity.filePath)
                        .asBitmap()
                        .placeholder(R.mipmap.download)
                        .error(R.mipmap.download)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.iv_preview);
            }
            String fileName = new File(path).getName();
            holder.fileName.setText(fileName);

            // Checkbox visibility, check state and the half-transparent look of selected items are
            // set on every bind, because a recycled view still shows the state of its previous
            // item.
            holder.cb.setVisibility(entity.isShowCheckBox ? View.VISIBLE : View.GONE);
            holder.cb.setChecked(entity.isChecked);
            holder.iv_preview.setAlpha(entity.isChecked ? 0.5f : 1.0f);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEditing) {
                        // In edit mode a tap toggles the selection and redraws the grid; outside
                        // it the tap opens the file.
                        dataList.get(position).isChecked = !dataList.get(position).isChecked;
                        adapter.notifyDataSetChanged();
                    } else {
                        displayMediaAtIndex(position);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press acts like tapping delete: it enters edit mode, or, when already
                    // editing, leaves it with the confirmation dialog if anything is checked.
                    mDeleteButton.performClick();
                    // Returning true consumes the long press, so the item's click listener does
                    // not also run when the finger lifts.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_preview;
            TextView fileName;
            CheckBox cb;
            View itemView;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                iv_preview = (ImageView) itemView.findViewById(R.id.list_item_photo_preview_imageView);
                fileName = (TextView) itemView.findViewById(R.id.list_item_photo_file_path_textView);
                cb = (CheckBox) itemView.findViewById(R.id.checkbox);

            }
        }

        /**
         * Returns a task only while the view shows an AsyncDrawable placeholder; a cached
         * thumbnail or a Glide image gives null.
         */
        private ThumbnailTask getThumbnailTask(ImageView imageView) {
            if (imageView != null) {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof AsyncDrawable) {
                    AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                    return asyncDrawable.getThumbnailTaskFromAsyncDrawable();
                }
            }
            return null;
        }

        /**
         * Returns true when a new task should be started for this view, cancelling any task that
         * is loading a different path.
         */
        private boolean cancelPotentialTask(String path, ImageView imageView) {
            ThumbnailTask thumbnailTask = getThumbnailTask(imageView);
            if (thumbnailTask != null) {
                String taskPath = thumbnailTask.path;
                // path stays null until doInBackground starts, so a task that has not started yet
                // is always cancelled and replaced.
                if (taskPath == null || !taskPath.equals(path)) {
                    thumbnailTask.cancel(true);
                } else {
                    return false;
                }
            }
            return true;
        }

        private BitmapDrawable getBitmapDrawableFromMemoryCache(String path) {
            return mMemoryCache.get(path);
        }

        /**
         * Stores only when absent, so the first thumbnail built for a path is the one kept.
         */
        private void addBitmapDrawableToMemoryCache(String path, BitmapDrawable bitmapDrawable) {
            if (getBitmapDrawableFromMemoryCache(path) == null) {
                mMemoryCache.put(path, bitmapDrawable);
            }
        }

        // Placeholder drawable that remembers which task is loading the thumbnail for its view
        class AsyncDrawable extends BitmapDrawable {
            /**
             * A weak link, so the drawable does not keep its task alive on its own.
             */
            private WeakReference<ThumbnailTask> thumbnailTaskWeakReference;

            public AsyncDrawable(Resources resources, Bitmap bitmap, ThumbnailTask task) {
                super(resources, bitmap);
                thumbnailTaskWeakReference = new WeakReference<ThumbnailTask>(task);

            }

            private ThumbnailTask getThumbnailTaskFromAsyncDrawable() {
                return thumbnailTaskWeakReference.get();
            }
        }

        class ThumbnailTask extends AsyncTask<String, Void, BitmapDrawable> {

            private WeakReference<ImageView> imageViewWeakReference;
            /**
             * Written in doInBackground on a worker thread and read on the main thread by
             * cancelPotentialTask.
             */
            String path;

            public ThumbnailTask(ImageView imageView) {
                imageViewWeakReference = new WeakReference<ImageView>(imageView);
            }

            @Override
            protected BitmapDrawable doInBackground(String... filePaths) {
                path = filePaths[0];
                Bitmap bitmap = createThumbnail(path);
                // A video with no readable frame keeps the placeholder; onPostExecute skips null.
                if (bitmap == null) return null;
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                // The thumbnail is cached from the worker thread even if the view has since moved
                // on, so the next bind of this path finds it ready.
                addBitmapDrawableToMemoryCache(path, bitmapDrawable);
                return bitmapDrawable;
            }

            /**
             * Returns the view only if it still exists and still shows this task's placeholder; a
             * view rebound to another path points to another task, so this result is not applied
             * to it.
             */
            private ImageView getAttachedImageView() {
                ImageView imageView = imageViewWeakReference.get();
                if (imageView != null) {
                    ThumbnailTask thumbnailTask = getThumbnailTask(imageView);
                    if (this == thumbnailTask) {
                        return imageView;
                    }
                }
                return null;
            }

            private Bitmap createThumbnail(String path) {
                return Utilities.createVideoThumbnail(ReviewActivity.this, path);
            }

            @Override
            protected void onPostExecute(BitmapDrawable bitmapDrawable) {
                super.onPostExecute(bitmapDrawable);
                // A result for a view that was recycled or collected is dropped here, though it is
                // already in the cache.
                ImageView imageView = getAttachedImageView();
                if (imageView != null && bitmapDrawable != null) {
                    imageView.setImageDrawable(bitmapDrawable);
                }
            }
        }
    }
}
