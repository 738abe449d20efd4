/*
 * Collects a parent's report of a child's reaction after vaccination and submits it to the server.
 * The form holds up to three vaccine doses, an inoculation date, one choice each for temperature,
 * swelling and hardness, free text of at most 200 characters and optional photos. When the view is
 * inflated, the fragment resolves the child and may prefill doses and the date from the latest
 * completed vaccination. Vaccine choices come from a hospital plan, fetched the first time the add
 * button is used, and are shown in a two-column wheel dialog. Submitting validates the form, shows
 * a loading indicator, uploads any photos, posts the feedback and then opens the detail screen
 * with the returned id.
 */
package com.evrodor.module.inoculation.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.EmojiEditText;
import com.ixlefen.EmojiKeyBoard;
import com.google.android.flexbox.FlexboxLayout;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.MScrollView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.SimpleTextWatcher;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.BaseImageUploader;
import com.evrodor.module.base.camera.ImageUploader;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackApi;
import com.evrodor.module.base.model.inoculate.VaccineRepository;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.FeedbackVaccine;
import com.evrodor.module.base.model.vo.RuleVaccine;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.photopicker.PhotoPicker;
import com.evrodor.module.base.route.VaccineFeedbackRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.base.ui.PhotoPickerAdapter;
import com.evrodor.module.inoculation.widget.VaccineWheelDialog;
import com.evrodor.module.inoculation.widget.VaccineWheelPicker;
import com.evrodor.yeemiao.R;

import ics.datepicker.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as the emoji keyboard listener, so the form scrolls when the board opens or closes, and as
 * the photo picker host, so picked photos arrive in onPhotosPicked.
 */
public class InoculationFeedbackFragment extends BaseFragment implements EmojiKeyBoard.EmojiKeyBoardListener, PhotoPicker.PickerHost {

    private PhotoPickerAdapter photoAdapter;
    protected EmojiEditText inputEditText;
    protected RecyclerView photoRecycler;
    protected EmojiKeyBoard keyBoard;

    /**
     * Shared by the text watcher's truncation, the length check in submit and the toast text, so
     * changing it keeps all three in step.
     */
    private final int maxInputLength = 200;
    /**
     * Each of these three fields holds the currently highlighted option in its group, or null
     * before the first pick; updateSelection uses it to grey out the previous choice.
     */
    private RoundRectTextView selectedTemperatureView;
    private RoundRectTextView selectedSwellingView;
    private RoundRectTextView selectedHardnessView;
    private TextView dateText;

    /**
     * Set only through updateDate, which also refreshes dateText; submitFeedback formats it with
     * seconds for the request.
     */
    private Date inoculateDate;
    /**
     * The value -1 means nothing is chosen yet, and submit refuses to proceed while it stays -1;
     * the listeners below set it to 0, 1 or 2.
     */
    private int temperature = -1;
    /**
     * The first three swelling buttons map to 1, 2 and 3 and the fourth maps to 0; hardness below
     * uses the same scheme.
     */
    private int swellingSize = -1;
    private int hardnessSize = -1;
    /**
     * Comes from the "childId" argument, or from the account's current child when the argument is
     * absent.
     */
    private long childId;

    private DatePickerDialog datePicker;

    private MScrollView scrollView;

    private PhotoPicker photoHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.gv;
    }

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
        // The picker is created before anything else, because onPhotosRequested and
        // onActivityResult forward to it.
        photoHelper = new PhotoPicker(this);
        scrollView = (MScrollView) rootView.findViewById(R.id.aax);
        keyBoard = (EmojiKeyBoard) rootView.findViewById(R.id.mm);
        inputEditText = (EmojiEditText) rootView.findViewById(R.id.ze);
        inputEditText.addTextChangedListener(textWatcher);
        photoRecycler = (RecyclerView) rootView.findViewById(R.id.st);
        keyBoard.setOnEmojiKeyBoardListener(this);

        keyBoard.bindEditText(inputEditText, true);
        photoAdapter = new PhotoPickerAdapter(getActivity(), 3);
        photoAdapter.setListener(new PhotoPickerAdapter.PhotoPickerListener() {
            @Override
            public void onSelectionChanged(List<String> list) {

            }

            @Override
            public void onAddPhotoClicked() {

            }

            // Only this callback does anything: the adapter passes how many photos may still be
            // added, and the picked results come back through onPhotosPicked.
            @Override
            public void onPhotosRequested(int limit) {
                pickPhotos(limit);
            }
        });
        photoRecycler.setAdapter(photoAdapter);
        photoRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 5));

        keyBoard.bindEditText(inputEditText, false);

        inputEditText.setHint("以上信息将为您向宝宝所在接种单位反馈相关信息，我们将采取必要安全措施保护您和宝宝的个人信息");
        dateText = (TextView) rootView.findViewById(R.id.tm);
        // Defaults the date to now; the prefill below may replace it with the last completed
        // inoculation date.
        updateDate(new Date());

        this.vaccineLayout = (FlexboxLayout) rootView.findViewById(R.id.pa);

        rootView.findViewById(R.id.aez).setOnClickListener(temperatureListener);
        rootView.findViewById(R.id.af0).setOnClickListener(temperatureListener);
        rootView.findViewById(R.id.af1).setOnClickListener(temperatureListener);

        rootView.findViewById(R.id.s8).setOnClickListener(swellingListener);
        rootView.findViewById(R.id.s9).setOnClickListener(swellingListener);
        rootView.findViewById(R.id.s_).setOnClickListener(swellingListener);
        rootView.findViewById(R.id.sa).setOnClickListener(swellingListener);

        rootView.findViewById(R.id.vt).setOnClickListener(hardnessListener);
        rootView.findViewById(R.id.vu).setOnClickListener(hardnessListener);
        rootView.findViewById(R.id.vv).setOnClickListener(hardnessListener);
        rootView.findViewById(R.id.vw).setOnClickListener(hardnessListener);

        rootView.findViewById(R.id.i3).setOnClickListener(this::onDateClick);
        this.addVaccineButton = rootView.findViewById(R.id.i5);
        rootView.findViewById(R.id.i4).setOnClickListener(vaccineAddListener);

        // getArguments() must not be null here; a missing "childId" falls back to the current
        // child.
        Bundle arguments = getArguments();
        childId = arguments.getLong("childId", -1);
        if (childId == -1) {
            childId = AccountManager.getInstance().getUser().getCurrentChildId();
        }

        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // The submit button gets its click listener only when the child is found, so the form
        // cannot be submitted for an unknown child.
        if (child != null) {
            // 类型不为1并且数据已经同步时，带入七天内最近一次完成的接种数据
            boolean loadLastCompleted = arguments.getInt("type") != 1;
            if (loadLastCompleted && child.isSynchronized()) {
                List<DBVaccine> latestCompleteVaccines = VaccineRepository.getInstance().getLatestCompleteVaccines(child.getVaccineList());
                if (latestCompleteVaccines != null && latestCompleteVaccines.size() > 0) {
                    // The first list element serves as the reference for the day check and for the
                    // prefilled date; for example, a result of -3 passes the check and -8 does
                    // not.
                    int days = DateUtils2.getDaysFromToday(latestCompleteVaccines.get(0).getInoculateTime(), "yyyy-MM-dd");
                    if (days >= -7) {
                        // This loop has no three-dose cap, so a longer list adds every dose;
                        // addVaccineView then hides the add button once three or more are present.
                        for (DBVaccine vaccine : latestCompleteVaccines) {
                            FeedbackVaccine feedbackVaccine = new FeedbackVaccine();
                            feedbackVaccine.vccId = vaccine.getVccId();
                            feedbackVaccine.vccName = vaccine.getVccName();
                            feedbackVaccine.vccIdx = vaccine.getIdx();
                            feedbackVaccine.vccIdxNum = vaccine.getIdxNum();
                            addVaccineView(feedbackVaccine);
                        }
                        updateDate(DateUtils2.parseDate(latestCompleteVaccines.get(0).getInoculateTime(), "yyyy-MM-dd"));
                    }
                }
            }

            rootView.findViewById(R.id.aee).setOnClickListener(this::onSubmitClick);
        }

        ActionBarActivity actionBarActivity = (ActionBarActivity) getActivity();
        if (actionBarActivity != null) {
            actionBarActivity.resetActionBar();
            actionBarActivity.addButton(new ActionBarHost.ButtonConfig("反馈记录", this::onRecordClick));
            // Back first closes an open emoji board, and only a second back press leaves the
            // screen.
            actionBarActivity.setLeftClickListener(v -> {
                onBackClick(actionBarActivity, v);
            });
        }
        // Any scroll closes the emoji board so it does not cover the form.
        scrollView.setOnScrollListener(this::onScrollChanged);
    }

    private void onDateClick(View view) {
        showDatePicker();
    }

    private void onSubmitClick(View view) {
        keyBoard.hideEmojiBoard();
        this.submit(view);
    }

    private void onRecordClick(View view) {
        if (getActivity() != null) {
            VaccineFeedbackRouter.openVaccineFeedbackList(getActivity(), false);
        }
    }

    private void onBackClick(ActionBarActivity actionBarActivity, View view) {
        if (keyBoard.isShowing()) {
            keyBoard.hideEmojiBoard();
        } else {
            actionBarActivity.onBackPressed();
        }
    }

    private void onScrollChanged() {
        keyBoard.hideEmojiBoard();
    }

    /**
     * selectedVaccines is the data that is submitted, and vaccineViews holds the matching chips in
     * vaccineLayout; the add and remove helpers keep the two lists in step.
     */
    private final List<FeedbackVaccine> selectedVaccines = new ArrayList<>();
    private final List<View> vaccineViews = new ArrayList<>();
    private FlexboxLayout vaccineLayout;
    private View addVaccineButton;

    /**
     * Records the dose, inflates a chip labelled with the vaccine name and dose number, and
     * appends it to the flex layout.
     */
    private void addVaccineView(FeedbackVaccine feedbackVaccine) {
        selectedVaccines.add(feedbackVaccine);
        View vaccineView = LayoutInflater.from(getActivity()).inflate(R.layout.kw, vaccineLayout, false);
        RoundRectTextView textView = (RoundRectTextView) vaccineView.findViewById(R.id.aog);
        View deleteView = vaccineView.findViewById(R.id.ir);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete view carries the FeedbackVaccine as its tag. List removal goes
                // through equals, while the chip is then removed by vaccine id.
                FeedbackVaccine tag = (FeedbackVaccine) v.getTag();
                selectedVaccines.remove(tag);
                removeVaccineView(tag);
            }
        });
        int padding = getResources().getDimensionPixelSize(R.dimen.j3);
        textView.setPadding(padding, 0, padding, 0);
        textView.setText(String.format(Locale.CHINESE, "%1$s 第%2$d剂", feedbackVaccine.vccName, feedbackVaccine.vccIdx));

        // Both views are tagged: the delete handler reads the tag from deleteView, and
        // removeVaccineView matches chips by the tag on vaccineView.
        deleteView.setTag(feedbackVaccine);
        vaccineView.setTag(feedbackVaccine);

        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.jc);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.cf);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.cf);
        vaccineLayout.addView(vaccineView, params);
        vaccineViews.add(vaccineView);
        // INVISIBLE rather than GONE keeps the button's space in the layout; with three doses the
        // button hides, and with fewer it shows.
        if (selectedVaccines.size() < 3) {
            addVaccineButton.setVisibility(View.VISIBLE);
        } else {
            addVaccineButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Matches on vccId rather than identity, so every chip of that vaccine is removed; a dose with
     * a null vccId removes no chip.
     */
    private void removeVaccineView(FeedbackVaccine feedbackVaccine) {
        Iterator<View> iterator = vaccineViews.iterator();

        while (iterator.hasNext()) {
            View vaccineView = iterator.next();
            if (vaccineView.getTag() instanceof FeedbackVaccine) {
                FeedbackVaccine tag = (FeedbackVaccine) vaccineView.getTag();
                if (feedbackVaccine.vccId != null && feedbackVaccine.vccId.equals(tag.vccId)) {
                    iterator.remove();
                    vaccineLayout.removeView(vaccineView);
                }
            }
        }
        addVaccineButton.setVisibility(View.VISIBLE);

    }

    /**
     * Greys out the previously chosen option, if any, and colours the new one green.
     */
    private void updateSelection(RoundRectTextView preSelected, RoundRectTextView current) {
        if (preSelected != null) {
            preSelected.setBorderColor(0xFF656B7B);
            preSelected.setTextColor(0xFF656B7B);
        }
        current.setBorderColor(0xFF84CF04);
        current.setTextColor(0xFF84CF04);
    }

    /**
     * The dialog is built once and seeded with inoculateDate only at creation; later openings
     * reuse the same instance.
     */
    private void showDatePicker() {
        if (datePicker == null) {
            datePicker = new DatePickerDialog(getActivity());
            datePicker.setOnPickDateListener(this::onDateSelected);
            datePicker.setDate(inoculateDate);
        }
        datePicker.show();
    }

    private void onDateSelected(Calendar c) {
        updateDate(c.getTime());
    }

    private void updateDate(Date date) {
        inoculateDate = date;
        dateText.setText(DateUtils2.formatDate(inoculateDate, "yyyy-MM-dd HH:mm"));
    }

    /**
     * Built lazily on the first onSupplement call that has data, then reused.
     */
    VaccineWheelDialog vaccinePicker;
    /**
     * One representative per vccId, in the order first seen in the hospital plan; it feeds the
     * left wheel column.
     */
    private final List<RuleVaccine> ruleVaccines = new ArrayList<>();
    /**
     * Maps each vccId to all of its doses sorted by vccIdx, which feeds the right column. Left
     * positions index ruleVaccines, so the map's key order does not affect the display.
     */
    private final Map<String, List<RuleVaccine>> vaccineGroups = new TreeMap<>();

    /**
     * Opens the wheel dialog when the plan has at least one vaccine, and otherwise shows a toast
     * saying there is nothing to pick.
     */
    private void onSupplement() {
        if (this.ruleVaccines.size() > 0) {
            if (vaccinePicker == null) {
                vaccinePicker = new VaccineWheelDialog(getActivity(), "请选择疫苗");
                vaccinePicker.setDataSource(new VaccineWheelPicker.VaccineDataProvider() {
                    @Override
                    public String[] getLeftItems() {
                        String[] result = new String[ruleVaccines.size()];
                        for (int i = 0; i < ruleVaccines.size(); i++) {
                            result[i] = ruleVaccines.get(i).vccName;
                        }
                        return result;
                    }

                    @Override
                    public String[] getRightItems(int leftPosition) {
                        RuleVaccine ruleVaccine = ruleVaccines.get(leftPosition);
                        List<RuleVaccine> vaccines = vaccineGroups.get(ruleVaccine.vccId);
                        String[] result = new String[vaccines.size()];
                        for (int i = 0; i < vaccines.size(); i++) {
                            result[i] = String.format(Locale.CHINESE, "第%d剂", vaccines.get(i).vccIdx);
                        }
                        return result;
                    }
                });
                vaccinePicker.setOnSelectListener(this::onVaccinePicked);
            }
            vaccinePicker.show();
        } else {
            ToastUtils.showToast("没有可选疫苗哦~");
        }
    }

    /**
     * Resolves the picked pair through the same lists the data source uses, then checks whether
     * that vaccine is already selected.
     */
    private void onVaccinePicked(VaccineWheelDialog dialog, int leftPos, int rightPos) {
        RuleVaccine ruleVaccine = this.ruleVaccines.get(leftPos);
        RuleVaccine selectedVaccine = this.vaccineGroups.get(ruleVaccine.vccId).get(rightPos);
        Iterator<FeedbackVaccine> iterator = selectedVaccines.iterator();

        // 同一疫苗已选其他剂次时，先移除旧的剂次再添加
        boolean isExisted = false;
        // Only the first entry with the same vccId is examined. The same dose leaves the selection
        // as it is; a different dose is replaced. For example, with dose 1 of a vaccine selected,
        // picking dose 2 removes the dose 1 chip and adds dose 2.
        while (iterator.hasNext()) {
            FeedbackVaccine feedbackVaccine = iterator.next();
            if (feedbackVaccine.vccId != null && feedbackVaccine.vccId.equals(selectedVaccine.vccId)) {
                if (feedbackVaccine.vccIdx == selectedVaccine.vccIdx) {
                    isExisted = true;
                    break;
                } else {
                    iterator.remove();
                    removeVaccineView(feedbackVaccine);
                    break;
                }
            }
        }
        if (!isExisted) {
            FeedbackVaccine feedbackVaccine = new FeedbackVaccine();
            feedbackVaccine.vccId = selectedVaccine.vccId;
            feedbackVaccine.vccName = selectedVaccine.vccName;
            feedbackVaccine.vccIdx = selectedVaccine.vccIdx;
            feedbackVaccine.vccIdxNum = selectedVaccine.idxNum;
            addVaccineView(feedbackVaccine);
        }
    }

    /**
     * Clicking the option that is already selected does nothing. Otherwise the clicked view's id
     * gives the value and its highlight moves, so each listed id must be a RoundRectTextView.
     */
    private final View.OnClickListener temperatureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedTemperatureView != v) {
                RoundRectTextView th = (RoundRectTextView) v;
                int id = v.getId();
                if (id == R.id.aez) {
                    temperature = 0;
                } else if (id == R.id.af0) {
                    temperature = 1;
                } else if (id == R.id.af1) {
                    temperature = 2;
                }
                updateSelection(selectedTemperatureView, th);
                selectedTemperatureView = th;

            }
        }
    };

    private final View.OnClickListener swellingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedSwellingView != v) {
                RoundRectTextView th = (RoundRectTextView) v;
                int id = v.getId();
                if (id == R.id.s8) {
                    swellingSize = 1;
                } else if (id == R.id.s9) {
                    swellingSize = 2;
                } else if (id == R.id.s_) {
                    swellingSize = 3;
                } else if (id == R.id.sa) {
                    swellingSize = 0;
                }
                updateSelection(selectedSwellingView, th);
                selectedSwellingView = th;
            }
        }
    };

    private final View.OnClickListener hardnessListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedHardnessView != v) {
                RoundRectTextView th = (RoundRectTextView) v;
                int id = v.getId();
                if (id == R.id.vt) {
                    hardnessSize = 1;
                } else if (id == R.id.vu) {
                    hardnessSize = 2;
                } else if (id == R.id.vv) {
                    hardnessSize = 3;
                } else if (id == R.id.vw) {
                    hardnessSize = 0;
                }
                updateSelection(selectedHardnessView, th);
                selectedHardnessView = th;
            }
        }
    };

    /**
     * Does nothing once three doses are selected. While vaccineGroups is empty, each click fetches
     * the child's hospital plan again.
     */
    private final View.OnClickListener vaccineAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedVaccines.size() < 3) {
                if (vaccineGroups.size() == 0) {
                    Child child = AccountManager.getInstance().getUser().getChild(childId);
                    // Uses the child again by childId and needs it to be non-null.
                    FeedbackApi.fetchHospitalPlan(getActivity(), child.getHospitalId(), new TypedApiCallback<List<RuleVaccine>>() {
                        @Override
                        public void onSuccess(ApiResponse<List<RuleVaccine>> response) {
                            if (response.getData() != null) {
                                // Groups plan entries by vccId; the first entry of each id also
                                // becomes that vaccine's left-column item.
                                for (RuleVaccine vaccine : response.getData()) {
                                    List<RuleVaccine> vaccines = vaccineGroups.get(vaccine.vccId);
                                    if (vaccines == null) {
                                        ruleVaccines.add(vaccine);
                                        vaccines = new ArrayList<>();
                                        vaccineGroups.put(vaccine.vccId, vaccines);
                                    }
                                    vaccines.add(vaccine);
                                }
                                // Orders doses by vccIdx in ascending order, so the right column
                                // lists dose 1 before dose 2.
                                Comparator<RuleVaccine> comparator = (RuleVaccine v1, RuleVaccine v2) -> {
                                    if (v1.vccIdx == v2.vccIdx) {
                                        return 0;
                                    } else {
                                        return v1.vccIdx < v2.vccIdx ? -1 : 1;
                                    }
                                };
                                for (List<RuleVaccine> vaccines : vaccineGroups.values()) {
                                    Collections.sort(vaccines, comparator);
                                }
                                // Runs only when data is non-null; an empty list leaves the groups
                                // empty, so onSupplement shows the "nothing to pick" toast.
                                onSupplement();
                            }
                        }
                    });
                } else {
                    onSupplement();
                }
            }
        }
    };

    /**
     * The checks run in order, so only the first unmet requirement produces a toast: doses, then
     * temperature, swelling, hardness, text length and characters.
     */
    protected void submit(View v) {
        if (selectedVaccines.size() == 0) {
            ToastUtils.showToast("请选择接种疫苗");
            return;
        }
        if (this.temperature == -1) {
            ToastUtils.showToast("请选择宝宝体温");
            return;
        }
        if (this.swellingSize == -1) {
            ToastUtils.showToast("请选择局部红肿大小");
            return;
        }
        if (this.hardnessSize == -1) {
            ToastUtils.showToast("请选择局部硬结大小");
            return;
        }
        if (!this.inputEditText.validateMaxLength(maxInputLength)) {
            return;
        }
        if (!this.inputEditText.validateCharacters()) {
            return;
        }

        String detail = inputEditText.getText().toString();
        // The button is disabled before the loading check, and re-enabled at once if a loading
        // indicator is already showing, so a second tap during a submission starts nothing.
        setViewEnabled(v, false);
        if (!((BaseActivity) getActivity()).isLoadingShowing()) {
            showLoading();
            uploadAndSubmit(detail, v);
        } else {
            setViewEnabled(v, true);
        }
    }

    /**
     * Final step after any photo upload; uploadIds is null when no photos were selected and is
     * otherwise joined with commas.
     */
    protected void submitFeedback(String detail, List<String> uploadIds, View v) {
        // Adds seconds to the chosen minute-level date, as the request expects this format.
        String timeText = DateUtils2.formatDate(inoculateDate, "yyyy-MM-dd HH:mm:ss");
        Analytics.onEvent("index_ino_feedback_submit");
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // If the child cannot be found, the loading indicator is cleared and the button re-enabled
        // without sending anything.
        if (child != null) {
            FeedbackApi.commitInoculation(getActivity(), AccountManager.getInstance().getUser().getDisplayName(),
                    childId, child.getHospitalId(), child.getVaccinationHospital().getRegionId(), child.getGender(),
                    child.getDisplayName(), child.getBirthday(), this.temperature,
                    this.swellingSize,
                    this.hardnessSize,
                    timeText,
                    selectedVaccines,
                    detail, StringUtils.join(uploadIds, ","), new TypedApiCallback<Long>() {
                        @Override
                        public void onSuccess(ApiResponse<Long> response) {
                            hideLoading();
                            setViewEnabled(v, true);
                            ActionBarActivity activity = (ActionBarActivity) getActivity();
                            activity.logEvent("tag_inoculation_feedback");
                            Intent intent = new Intent(activity, FeedbackDetailActivity.class);
                            intent.putExtra("id", response.getData());
                            intent.putExtra("childId", childId);
                            startActivity(intent);
                            ToastUtils.showToast("反馈成功!");
                        }

                        @Override
                        public void onError(ApiException apiError) {
                            // Keeps the callback's default error handling, then restores the form
                            // so the user can try again.
                            super.onError(apiError);
                            hideLoading();
                            setViewEnabled(v, true);
                        }
                    });
        } else {
            hideLoading();
            setViewEnabled(v, true);
        }

    }

    @Override
    public void onShow() {
        scrollView.smoothScrollTo(0, scrollView.getMaxScrollAmount());
    }

    @Override
    public void onCancel(String s, String s1) {
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onSubmit(String s, String s1) {

    }

    @Override
    public void onPhotoSelect() {

    }

    /**
     * Cuts text longer than 200 characters back to the limit, moves the cursor to the end and
     * shows a toast. The setText call fires this watcher again, but the length is then exactly the
     * limit, so it does not loop.
     */
    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > maxInputLength) {
                inputEditText.setText(inputEditText.getText().toString().substring(0, maxInputLength));
                inputEditText.setSelection(inputEditText.getText().toString().length());
                ToastUtils.showToast(String.format(Locale.CHINESE, "最多输入%d个字", maxInputLength));
            }
        }
    };

    /**
     * Starts multi-selection for at most limit photos; the results arrive in onPhotosPicked.
     */
    public void pickPhotos(int limit) {
        photoHelper.startMultiPick(limit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 12345 返回的是被删除图片的路径列表
        if (requestCode == 12345 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> list_deleted = data.getStringArrayListExtra("list_deleted");
            photoAdapter.removeItemsByPath(list_deleted);
        } else {
            photoHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onStop() {
        super.onStop();
        keyBoard.hideEmojiBoard();
    }

    /**
     * With photos, the upload runs first and the feedback is sent only from its success callback;
     * an upload failure restores the button, shows a toast and clears the loading indicator.
     */
    public void uploadAndSubmit(String detail, View v) {
        List<PhotoItem> selecteds = photoAdapter.getItems();
        if (selecteds != null && selecteds.size() > 0) {
            uploadImages(selecteds, new BaseImageUploader.UploadCallback() {
                @Override
                public void onSuccess2(String domain, List<String> uploadIds) {
                    submitFeedback(detail, uploadIds, v);
                }

                @Override
                public void onFailure(String message) {
                    setViewEnabled(v, true);
                    ToastUtils.showToast("上传图片失败");
                    hideLoading();
                }
            });
        } else {
            submitFeedback(detail, null, v);
        }
    }

    /**
     * Collects the file paths in adapter order and hands them to an uploader named "feedback"; the
     * callback receives the uploaded ids.
     */
    private void uploadImages(List<PhotoItem> selecteds, BaseImageUploader.UploadCallback callback) {
        ImageUploader uploader = new ImageUploader("feedback");
        List<String> paths = new ArrayList<>(selecteds.size());
        for (PhotoItem picture : selecteds) {
            paths.add(picture.path);
        }
        uploader.setPaths(paths);
        uploader.setCallback(callback);
        uploader.start2();
    }

    @Override
    public void onPhotosPicked(int tag, ArrayList<PhotoItem> photoPaths) {
        // Empty or null results are ignored, and the tag argument is not used.
        if (photoPaths != null && photoPaths.size() > 0) {
            photoAdapter.appendItems(photoPaths);
        }
    }

    /**
     * Toggles enabled, focusable and clickable together, so a disabled button neither takes focus
     * nor responds to taps.
     */
    public void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setFocusable(enabled);
        view.setClickable(enabled);
    }

}
