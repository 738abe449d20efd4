package com.evrodor.module.grow.ui;

public abstract class GrowRecordSaveFragment extends GrowRecordBaseFragment {
}
