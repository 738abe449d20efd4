package com.evrodor.module.child.ui;

import com.evrodor.module.child.ui.addchild.AddChildSyncFragment;

public class InputCodeFragment extends AddChildSyncFragment {
}
