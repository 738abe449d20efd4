package com.evrodor.module.child.ui;

import com.evrodor.module.child.ui.addchild.AddChildFragment;

public class GrowthFragment extends AddChildFragment {
}
