/*
 * Builds the item views of a hospital detail screen on top of SectionListAdapter.
 * createHeaderHolder turns each header view type from 0 to 9 into a different item view, and
 * createDataHolder builds publicity photo items. Each item view is given the
 * HospitalDetailActivity from the constructor as both of its first two arguments. The
 * HospitalPhotoSource is read only when a holder is created, so setPhotoSource must come before
 * the holders it should feed. Holders created with no source get hospital id -1 and, for photos, a
 * null list.
 */
package com.evrodor.module.hospital.adapter;

import android.view.ViewGroup;

import com.evrodor.module.base.model.vo.HospitalPublicityPhoto;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.SectionListAdapter;
import com.evrodor.module.hospital.ui.HospitalDetailActivity;

import java.util.List;

public class HospitalPhotoAdapter extends SectionListAdapter<HospitalPublicityPhoto> {

    /**
     * Also returned by getDataType as the view type of every data row, a value clear of the header
     * types 0 to 9.
     */
    public final static int PAGE_SIZE = 50;

    public final static int VIEW_TYPE_0 = 0;

    public final static int VIEW_TYPE_1 = 1;

    public final static int VIEW_TYPE_2 = 2;

    public final static int VIEW_TYPE_3 = 3;

    public final static int VIEW_TYPE_4 = 4;

    public final static int VIEW_TYPE_5 = 5;

    public final static int VIEW_TYPE_6 = 6;

    public final static int VIEW_TYPE_7 = 7;

    public final static int VIEW_TYPE_8 = 8;

    public final static int VIEW_TYPE_9 = 9;

    private HospitalPhotoSource photoSource;
    private HospitalDetailActivity activity;

    public HospitalPhotoAdapter(HospitalDetailActivity activity) {
        this.activity = activity;
    }

    public void setPhotoSource(HospitalPhotoSource photoSource) {
        this.photoSource = photoSource;
    }

    @Override
    public GenericHolder createHeaderHolder(ViewGroup parent, int viewType) {
        BaseItemView items = null;
        switch (viewType) {
            case VIEW_TYPE_0:
                // The cover item receives the hospital id at creation; -1 stands for no source
                // set.
                if (photoSource != null) {
                    items = new HospitalCoverItem(activity, activity, photoSource.getHospitalId());
                } else {
                    items = new HospitalCoverItem(activity, activity, -1L);
                }
                break;
            case VIEW_TYPE_1:
                items = new HospitalDetailItem(activity, activity);
                break;
            case VIEW_TYPE_2:
                items = new HospitalWaitItem(activity, activity);
                break;
            case VIEW_TYPE_3:
                items = new HospitalAnnouncementItem(activity, activity);
                break;
            case VIEW_TYPE_4:
                items = new HospitalNoticeItem(activity, activity);
                break;
            case VIEW_TYPE_5:
                items = new HospitalInventoryItem(activity, activity);
                break;
            case VIEW_TYPE_6:
                items = new HospitalTextItem(activity, activity);
                break;
            case VIEW_TYPE_7:
                items = new VaccineInventoryItem(activity, activity);
                break;
            case VIEW_TYPE_8:
                items = new HospitalUpdateTimeItem(activity, activity);
                break;
            case VIEW_TYPE_9:
                items = new SimpleHospitalItem(activity, activity);
                break;
        }
        return new GenericHolder<>(items);
    }

    @Override
    public GenericHolder createDataHolder(ViewGroup parent, int viewType) {
        PublicityPhotoItem itemView = null;
        // The photo list and hospital id are captured here, so replacing the source later leaves
        // existing photo items unchanged.
        if (photoSource != null) {
            itemView = new PublicityPhotoItem(activity, activity, photoSource.getPhotos(), photoSource.getHospitalId());
        } else {
            itemView = new PublicityPhotoItem(activity, activity, null, -1L);
        }
        return new GenericHolder<>(itemView);
    }

    @Override
    protected int getDataType(int viewType) {
        return PAGE_SIZE;
    }


    /**
     * Supplies the photos and hospital id that the cover and photo items are built with.
     */
    public interface HospitalPhotoSource {

        List<HospitalPublicityPhoto> getPhotos();

        long getHospitalId();
    }
}
