package com.evrodor.module.child.ui;

import com.evrodor.module.child.ui.addchild.AddNonDockingChildFragment;

public class ManualFragment extends AddNonDockingChildFragment {
}
