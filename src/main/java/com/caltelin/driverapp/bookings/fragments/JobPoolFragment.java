/*
 * Shows the driver's job pool in three tabs (new, bidded and archived), each backed by its own
 * JobPoolListAdapter, one of which is swapped into a single RecyclerView when that tab's page
 * arrives. Requests go through BiddingsAPIContract with pageNo and a date window: either the week
 * from today, or one day picked from a 14-day strip. The presenter answers through the
 * ViewInteract callbacks, which merge each page into the tab's list by booking id and advance
 * pageNo. Paging rests on the shared fields pageNo, isLoadMoreRequired and isFilteredApplied,
 * which refreshes, tab switches, date picks and lifecycle events reset before refetching. Swiping
 * a card removes it at once and then bids on it, archives it, or re-checks it for bidding; a
 * failed bid or archive reloads the tab. A local broadcast can refresh the new-jobs tab (and its
 * badge count in MainActivity) or remove an unallocated booking.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.driverapp.bookings.activities.JobPoolDetailsActivity;
import com.caltelin.driverapp.bookings.adapters.DateAdapter;
import com.caltelin.driverapp.bookings.adapters.JobPoolListAdapter;
import com.caltelin.driverapp.bookings.contract.BiddingsAPIContract;
import com.caltelin.driverapp.bookings.models.ArchivedBookingsReqParams;
import com.caltelin.driverapp.bookings.models.JobPoolBidding;
import com.caltelin.driverapp.bookings.models.OfferedBookingsReqParams;
import com.caltelin.driverapp.bookings.presenter.BiddingsAPIPresenter;
import com.caltelin.driverapp.bookings.utils.JobPoolCategory;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.fragments.BaseFragment;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.RecyclerViewGridSpacing;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Fragment to show the list of job pool bookings
 */

public class JobPoolFragment extends BaseFragment implements BiddingsAPIPresenter.ViewInteract, BiddingBottomSheetDialog.updateJobsList, JobPoolListAdapter.OnJobPoolBidSelectedListener, DateAdapter.OnDateItemSelectedListener {

    private static final String TAG = "JobPoolFragment";
    /**
     * Appended to a yyyy-MM-dd day string to open that day's range, and END_TIME closes it.
     * Example: day D gives D + "T00:00:00Z" to D + "T23:59:00Z".
     */
    private static final String START_TIME = "T00:00:00Z";
    private static final String END_TIME = "T23:59:00Z";
    /**
     * Pages are numbered from 1, and each request asks for up to MAX_PAGE_SIZE (50) records.
     * pageNo returns to this value whenever a list is rebuilt from its start.
     */
    private static final int DEFAULT_PAGE_NO = 1;
    private static final int MAX_PAGE_SIZE = 50;

    // Butterknife Binding
    private Unbinder unbinder;
    @BindView(R.id.lbl_new)
    TextView lblNew;
    @BindView(R.id.lbl_bidded)
    TextView lblBidded;
    @BindView(R.id.lbl_archived)
    TextView lblArchived;
    @BindView(R.id.dates_list_recyclerView)
    RecyclerView datesListRecyclerView;
    @BindView(R.id.img_calender)
    ImageView imgCalender;
    @BindView(R.id.img_filter)
    ImageView imgFilter;
    @BindView(R.id.jobs_list_recyclerView)
    RecyclerView jobsListRecyclerView;
    @BindView(R.id.lbl_no_internet)
    TextView lblNoInternet;
    @BindView(R.id.btnSettings)
    Button btnSettings;
    @BindView(R.id.txt_no_internet)
    TextView txtNoInternet;
    @BindView(R.id.no_internet_layout)
    RelativeLayout noInternetLayout;
    @BindView(R.id.img_no_network)
    ImageView imgNoNetwork;
    @BindView(R.id.img_roadBlock)
    ImageView imgRoadBlock;
    @BindView(R.id.txt_no_bookings)
    TextView txtNoBookings;
    @BindView(R.id.txt_no_bookings_allocated)
    TextView txtNoBookingsAllocated;
    @BindView(R.id.lbl_job_pool)
    TextView lblJobPool;
    @BindView(R.id.no_bookings_layout)
    RelativeLayout noBookingsLayout;
    @BindView(R.id.job_pool_list_swipe_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.job_pool_types_card_view)
    CardView jobPoolTypesCardView;

    // Job Pool
    JobPoolListAdapter newJobsAdapter;
    JobPoolListAdapter submittedJobsAdapter;
    JobPoolListAdapter archivedJobsAdapter;
    String accessToken;
    BiddingsAPIContract biddingsAPIContract;
    /**
     * Set true by each onCreateView and set false by any successful list response. setUpFragment
     * therefore fetches only between a new view and its first arrived page.
     */
    boolean isInitialAPICallRequired = false;
    /**
     * True after every successful page and false after a refresh, a date pick, a pause, a
     * calendar toggle or clearList, and while a page the scroll listener asked for is loading.
     * The scroll listener asks for the next page only while this is true.
     */
    boolean isLoadMoreRequired = false;
    /**
     * True while the date strip is shown. While it holds, every fetcher builds a one-day range
     * from dateAdapter's selected item instead of using the week window.
     */
    boolean isFilteredApplied = false;
    /**
     * Guards the show and hide helpers, so nested show calls open a single loader and one hide
     * closes it.
     */
    boolean isLoaderShowing = false;
    /**
     * Set by onPause and never cleared in this class, so each onResume after the first pause
     * refreshes the list whenever this fragment is the active one.
     */
    boolean isResumingFromOtherScreens = false;
    /**
     * A one-shot flag set by a refresh broadcast. The next updateBadgeCount publishes its count
     * and then clears the flag.
     */
    boolean isBadgeDisplayRequired = false;
    /**
     * The tab on screen. Fetch dispatch, swipe rules and the success callbacks all branch on it.
     */
    JobPoolCategory selectedJobPoolCategory = JobPoolCategory.NEW;
    /**
     * The job swiped back from the archive. onSuccessBookingAvailableToBid reads it when the
     * availability answer arrives, because that callback carries no job.
     */
    JobPoolBidding biddingJob;
    /**
     * The next page to request. Each success callback adds one to it for a non-empty page.
     */
    int pageNo = DEFAULT_PAGE_NO;
    View rootView;

    // Filter dates
    DateAdapter dateAdapter;
    /**
     * Fourteen yyyy-MM-dd strings starting today, used to fill the date strip.
     */
    String[] calendarDays;
    /**
     * The week window used when no day is picked: today at START_TIME up to seven days later at
     * END_TIME.
     */
    String previousDate;
    String nextWeekDate;
    BiddingBottomSheetDialog.updateJobsList updateInterface;
    Typeface boldTypeFace, semiBoldTypeFace, mediumTypeFace, regTypeFace;

    /**
     * Holds the last canvas passed to drawTextOnCanvas.
     */
    Canvas canvas;


    /**
     * Android recreates fragments through a public no-argument constructor, so this constructor
     * must stay.
     */
    public JobPoolFragment() {

    }

    public static JobPoolFragment newInstance() {
        return new JobPoolFragment();
    }

    /**
     * Fetches the new-jobs list whichever tab is selected, and only while isInitialAPICallRequired
     * holds, so a call made after the first page has arrived does nothing. When offline, it shows
     * the no-internet layout regardless of that flag.
     */
    public void setUpFragment() {

        if (FunctionUtils.isInternetConnected(getActivity())) {
            if (isInitialAPICallRequired) {
                getNewJobBids();
            }
        } else {
            showNoInternetUI();

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_job_pool, container, false);
        // Binding must happen before init, which reads the bound views. The Unbinder is released
        // in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        // Marks a fresh view, so setUpFragment may fetch the new-jobs list again for it.
        isInitialAPICallRequired = true;
        init();
        Log.i(TAG, "onCreateView");
        return rootView;
    }

    // Set up filter dates
    void setUpFilterDates() {

        try {

            // Formats the calendar and then moves it forward one day, so index 0 is today and
            // index 13 is thirteen days later. Calendar.add carries the days over month and year
            // ends.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calender_obj = Calendar.getInstance();
            calendarDays = new String[14];

            for (int i = 0; i < 14; i++) {

                calendarDays[i] = sdf.format(calender_obj.getTime());
                calender_obj.add(Calendar.DAY_OF_MONTH, 1);
            }

            // Set up the default filter date for the get all api call which shows the jobs round the current date
            setDateRangeForGetAllJobPools();
            // The strip adapter is built only after calendarDays has been filled, because
            // DateAdapter receives that array.
            setUpDatesRecyclerView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Set the week date range for get all job pool api
    void setDateRangeForGetAllJobPools() {

        try {
            // The day is taken in the device's default calendar and time zone, and then the fixed
            // suffix is added. With today D, the window runs from D + START_TIME to (D + 7 days) +
            // END_TIME, which is eight calendar days.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();

            String date = sdf.format(calendar.getTime());
            Log.i("currentDate", "" + date);
            previousDate = date + START_TIME;
            Log.i("previousDate", "" + previousDate);

            // Calendar.add rolls the month or year over, so a week after a month's last day lands
            // in the next month.
            calendar.add(Calendar.DAY_OF_MONTH, 7);

            String nextWeekDateToSend = sdf.format(calendar.getTime());
            nextWeekDate = nextWeekDateToSend + END_TIME;
            Log.i("nextWeekDate", "" + nextWeekDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Set up the dates recyclerview for filter
    void setUpDatesRecyclerView() {

        // The fragment itself is the date listener, so tapping a day reaches OnDateItemSelected.
        dateAdapter = new DateAdapter(requireContext(), calendarDays, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        datesListRecyclerView.setLayoutManager(layoutManager);

        // Adds R.dimen.size_8 spacing between the day chips through RecyclerViewGridSpacing.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewGridSpacing(requireActivity(), R.dimen.size_8);
        datesListRecyclerView.addItemDecoration(itemDecoration);
        datesListRecyclerView.setAdapter(dateAdapter);
    }

    // Reset the filter dates
    void resetDatesRecyclerView() {

        // Scrolls the strip back to its first day before the adapter resets its selection. The
        // scroll is skipped when the strip is empty.
        if (dateAdapter.getItemCount() > 0)
            datesListRecyclerView.getLayoutManager().scrollToPosition(0);

        dateAdapter.reset();
    }

    /**
     * Starts a fresh one-day fetch for the shown tab. Setting page 1 and isLoadMoreRequired to
     * false makes fetchFilteredJobs clear all three lists before asking. The passed range is used
     * only by the NEW tab; the BIDDED and ARCHIVED fetchers read the day from dateAdapter instead.
     */
    @Override
    public void OnDateItemSelected(String selectedDate) {

        /* When a date from the filter is selected fetch the job pool list for that day */
        showProgressDialog();
        resetPageNoValue();
        isLoadMoreRequired = false;
        fetchFilteredJobs(selectedDate + START_TIME, selectedDate + END_TIME);

    }

    // Set up adapters, fonts, API presenter and listeners
    void init() {

        try {

            // One adapter per tab. A success callback puts the matching adapter into
            // jobsListRecyclerView, so hidden tabs keep their lists until clearList empties them.
            newJobsAdapter = new JobPoolListAdapter(requireContext(), JobPoolCategory.NEW, this);
            archivedJobsAdapter = new JobPoolListAdapter(requireContext(), JobPoolCategory.ARCHIVED, this);
            submittedJobsAdapter = new JobPoolListAdapter(requireContext(), JobPoolCategory.BIDDED, this);
            jobsListRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

            boldTypeFace = UIStyleUtils.setBoldFontType(requireContext());
            semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(requireContext());
            mediumTypeFace = UIStyleUtils.setMediumFontType(requireContext());
            regTypeFace = UIStyleUtils.setRegularFontType(requireContext());

            // Fonts Styles
            lblJobPool.setTypeface(boldTypeFace);
            lblArchived.setTypeface(mediumTypeFace);
            lblBidded.setTypeface(mediumTypeFace);
            lblNew.setTypeface(semiBoldTypeFace);
            txtNoBookings.setTypeface(boldTypeFace);
            txtNoBookingsAllocated.setTypeface(regTypeFace);
            lblNoInternet.setTypeface(boldTypeFace);
            txtNoInternet.setTypeface(regTypeFace);
            btnSettings.setTypeface(mediumTypeFace);
            updateInterface = this;
            // The dates are set before any fetch can run, because every fetcher reads previousDate
            // and nextWeekDate.
            setUpFilterDates();
            // The token is read once here, and every later request from this fragment sends this
            // copy.
            accessToken = getApplicationInstance().getAccessToken();
            biddingsAPIContract = new BiddingsAPIPresenter(getActivity(), this, getApplicationInstance());
            // Register receiver
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(notificationReceiver, new IntentFilter("com.ukcbgroup.androidApp.driverapp.broadcast"));
            // Must come after the adapters and the layout manager are set, since it attaches to
            // jobsListRecyclerView.
            ManageCardSwipeAction();
            // Pull-to-refresh reloads the shown tab from page 1. The spinner keeps turning until a
            // success or failure callback calls stopRefreshLoader.
            swipeRefreshLayout.setOnRefreshListener(() -> {

                isLoadMoreRequired = false;
                resetPageNoValue();
                swipeRefreshLayout.setRefreshing(true);
                refreshJobPoolList();
            });

            jobsListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    super.onScrolled(recyclerView, dx, dy);

                    // canScrollVertically with a positive direction (FOCUS_DOWN) returns false
                    // once the list is at its bottom. Combined with the flag, this asks for at
                    // most one page per page that succeeded.
                    if (!jobsListRecyclerView.canScrollVertically(RecyclerView.FOCUS_DOWN) && isLoadMoreRequired) {
                        // Cleared only once asked, so that a picked day's fetchFilteredJobs
                        // still sees a next page and keeps the loaded jobs.
                        loadMore();
                        isLoadMoreRequired = false;
                    }
                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Refreshes the shown tab from page 1 only when the fragment resumes after a pause while it is
     * MainActivity's active fragment. A visible date strip is closed first so that the refresh
     * uses the week window. The cast assumes the host activity is MainActivity.
     */
    @Override
    public void onResume() {

        super.onResume();
        Log.i(TAG, "onResume");

        // Refresh only when this is the active fragment and the user is returning from another screen
        boolean isActive = ((MainActivity) getActivity()).getActiveFragment() == JobPoolFragment.this;

        if (isActive && this.isResumingFromOtherScreens) {
            resetPageNoValue();
            if (datesListRecyclerView.getVisibility() == View.VISIBLE) {
                isFilteredApplied = false;
                resetDatesRecyclerView();
                datesListRecyclerView.setVisibility(View.GONE);
                // Returns the calendar icon to its idle tint, matching the closed strip.
                imgCalender.setColorFilter(ContextCompat.getColor(getActivity(), R.color.calender_icon_color), PorterDuff.Mode.SRC_IN);
            }
            refreshJobPoolList();
        }
    }

    /**
     * Leaving the screen stops paging and rewinds the page number, so the refresh on return starts
     * again from page 1.
     */
    @Override
    public void onPause() {

        super.onPause();
        Log.i(TAG, "inside onPause");
        resetPageNoValue();
        isResumingFromOtherScreens = true;
        isLoadMoreRequired = false;
    }

    /**
     * Empties only the shown tab's adapter and fetches page pageNo for it. Callers set pageNo to 1
     * first, so the tab is rebuilt from its first page while the other tabs' lists stay as they
     * are.
     */
    private void refreshJobPoolList() {

        try {

            if (selectedJobPoolCategory == JobPoolCategory.NEW) {

                newJobsAdapter.reset();
                getNewJobBids();

            } else if (selectedJobPoolCategory == JobPoolCategory.BIDDED) {

                submittedJobsAdapter.reset();
                fetchSubmittedJobs();

            } else if (selectedJobPoolCategory == JobPoolCategory.ARCHIVED) {

                archivedJobsAdapter.reset();
                fetchArchivedJobs();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Unlike refreshJobPoolList, this clears nothing. It requests the current pageNo, and the
     * success callback appends that page after the items already shown.
     */
    void loadMore() {

        if (selectedJobPoolCategory == JobPoolCategory.NEW) {

            getNewJobBids();
        } else if (selectedJobPoolCategory == JobPoolCategory.BIDDED) {

            fetchSubmittedJobs();
        } else if (selectedJobPoolCategory == JobPoolCategory.ARCHIVED) {

            fetchArchivedJobs();
        }
    }


    public void resetPageNoValue() {
        pageNo = DEFAULT_PAGE_NO;
    }

    // Reset adapters
    public void clearList() {

        // Empties all three tabs, not only the shown one.
        Log.w(TAG, "Clearing list...");

        // Emptied lists ask for no further page until their first page has come.
        isLoadMoreRequired = false;
        newJobsAdapter.reset();
        archivedJobsAdapter.reset();
        submittedJobsAdapter.reset();
    }

    // Fetch job pool list for selected date
    public void fetchFilteredJobs(String startDate, String endDate) {

        // When isLoadMoreRequired is false, the request starts a new list and every tab is emptied
        // first. When it is true, the page is appended to what is shown.
        try {

            if (FunctionUtils.isInternetConnected(getActivity())) {

                if (!isLoadMoreRequired) {

                    clearList();
                }

                // Only the NEW tab sends startDate and endDate. The other two fetchers compute the
                // same one-day range from dateAdapter's selected item.
                if (selectedJobPoolCategory == JobPoolCategory.NEW) {
                    biddingsAPIContract.getFilteredJobPoolBookings(accessToken, startDate, endDate, pageNo, MAX_PAGE_SIZE);
                } else if (selectedJobPoolCategory == JobPoolCategory.BIDDED) {
                    fetchSubmittedJobs();
                } else if (selectedJobPoolCategory == JobPoolCategory.ARCHIVED) {
                    fetchArchivedJobs();
                }

            } else {
                // With no connection, the loader opened by the caller is closed and no request is
                // made.
                hideProgressDialog();
                showNoInternetUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fetch new jobs bids
    public void getNewJobBids() {

        // With a picked day, the call goes through fetchFilteredJobs, which may clear the lists.
        // Otherwise page pageNo of the week window is requested directly, with no clearing. The
        // loader guard keeps a single loader even when callers have already shown one.
        showProgressDialog();

        if (isFilteredApplied) {

            String startDate = dateAdapter.getSelectedItem() + START_TIME;
            String endDate = dateAdapter.getSelectedItem() + END_TIME;
            fetchFilteredJobs(startDate, endDate);

        } else {

            biddingsAPIContract.getAllJobPoolBookings(accessToken, pageNo, MAX_PAGE_SIZE, previousDate, nextWeekDate);
        }
    }

    // Fetch Archived  bookings
    void fetchArchivedJobs() {

        showProgressDialog();
        // Page number, page size and date range go into ArchivedBookingsReqParams, while pageNo,
        // MAX_PAGE_SIZE and the week window are also passed alongside. For a picked day D, the
        // params carry D + START_TIME to D + END_TIME.
        ArchivedBookingsReqParams archivedBookingsReqParams = new ArchivedBookingsReqParams();
        archivedBookingsReqParams.setPageNumber(pageNo);
        archivedBookingsReqParams.setRecords(MAX_PAGE_SIZE);

        if (isFilteredApplied) {
            String startDate = dateAdapter.getSelectedItem() + START_TIME;
            String endDate = dateAdapter.getSelectedItem() + END_TIME;

            archivedBookingsReqParams.setStartDate(startDate);
            archivedBookingsReqParams.setEndDate(endDate);
        } else {
            archivedBookingsReqParams.setStartDate(previousDate);
            archivedBookingsReqParams.setEndDate(nextWeekDate);
        }

        biddingsAPIContract.getArchivedBookings(accessToken, archivedBookingsReqParams, pageNo, MAX_PAGE_SIZE, previousDate, nextWeekDate);
    }

    // Fetch submitted jobs
    void fetchSubmittedJobs() {

        showProgressDialog();

        // Built the same way as the archived request, for the offered (bidded) bookings.
        OfferedBookingsReqParams offeredBookingsReqParams = new OfferedBookingsReqParams();
        offeredBookingsReqParams.setPageNumber(pageNo);
        offeredBookingsReqParams.setRecords(MAX_PAGE_SIZE);

        if (isFilteredApplied) {
            String startDate = dateAdapter.getSelectedItem() + START_TIME;
            String endDate = dateAdapter.getSelectedItem() + END_TIME;

            offeredBookingsReqParams.setStartDate(startDate);
            offeredBookingsReqParams.setEndDate(endDate);

        } else {
            offeredBookingsReqParams.setStartDate(previousDate);
            offeredBookingsReqParams.setEndDate(nextWeekDate);
        }
        biddingsAPIContract.getOfferedBookings(accessToken, offeredBookingsReqParams, pageNo, MAX_PAGE_SIZE, previousDate, nextWeekDate);
    }

    // Manage swipe action on cards
    void ManageCardSwipeAction() {

        try {

            // The directions given to this constructor are overridden by getMovementFlags below,
            // which decides them per tab.
            ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // Dragging never reorders the list, because onMove refuses every target.
                    return false;
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                    super.clearView(recyclerView, viewHolder);
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

                    try {

                        // A right swipe on NEW bids and a left swipe on NEW archives. A right
                        // swipe on ARCHIVED re-checks the booking for bidding. BIDDED cards cannot
                        // be swiped.
                        if (selectedJobPoolCategory == JobPoolCategory.NEW) {

                            if (swipeDir == ItemTouchHelper.RIGHT) {
                                onListItemSwiped(viewHolder.getAdapterPosition(), "bidding");
                            }

                            if (swipeDir == ItemTouchHelper.LEFT) {
                                onListItemSwiped(viewHolder.getAdapterPosition(), "archived");
                            }

                        } else if (selectedJobPoolCategory == JobPoolCategory.ARCHIVED) {

                            if (swipeDir == ItemTouchHelper.RIGHT) {
                                onListItemSwiped(viewHolder.getAdapterPosition(), "bidding from archived");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                    // NEW allows both swipe directions and ARCHIVED allows only right. Any other
                    // tab, which is BIDDED, gets swipe flags of 0.
                    if (selectedJobPoolCategory == JobPoolCategory.NEW) {

                        return makeMovementFlags(
                                ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                                ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);

                    } else if (selectedJobPoolCategory == JobPoolCategory.ARCHIVED) {

                        return makeMovementFlags(
                                ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                                ItemTouchHelper.RIGHT);

                    } else {

                        return makeMovementFlags(
                                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT, 0);
                    }

                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                        float dX, float dY, int actionState, boolean isCurrentlyActive) {

                    // super.onChildDraw moves the card by dX. The coloured background, icon and
                    // label are then painted on the list's canvas at that offset.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

                    drawRecyclerViewBackGround(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }

            };

            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
            itemTouchHelper.attachToRecyclerView(jobsListRecyclerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Button Action
    @OnClick(R.id.lbl_new)
    void onViewNewJobBids() {

        // Highlights the New label (size 15, the others 14, in setTextSize's default sp units) and
        // then rebuilds from page 1: clearList empties every tab and turns paging off before the
        // fetch. The recycler keeps its previous adapter, now empty, until the first NEW page
        // arrives and its callback swaps in newJobsAdapter.
        try {

            lblNew.setBackground(getResources().getDrawable(R.drawable.job_pool_selected_type_bg));
            lblNew.setTextSize(15);
            lblNew.setTextColor(getResources().getColor(R.color.selected_job_pool_title_type));
            lblBidded.setTextColor(getResources().getColor(R.color.unselected_job_pool_title_type));
            lblArchived.setTextColor(getResources().getColor(R.color.unselected_job_pool_title_type));
            lblBidded.setTextSize(14);
            lblArchived.setTextSize(14);
            lblBidded.setBackground(null);
            lblArchived.setBackground(null);
            selectedJobPoolCategory = JobPoolCategory.NEW;
            resetPageNoValue();
            clearList();

            // When offline, no fetch runs and the lists stay empty behind the no-internet layout.
            if (FunctionUtils.isInternetConnected(requireContext())) {
                showProgressDialog();
                getNewJobBids();
            } else {
                showNoInternetUI();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same steps as the New tab, for BIDDED: highlight, page 1, clear every list, then fetch the
     * submitted jobs.
     */
    @OnClick(R.id.lbl_bidded)
    void onViewSubmittedJobBids() {

        try {

            lblBidded.setBackground(getResources().getDrawable(R.drawable.job_pool_bidded_type_bg));
            lblBidded.setTextSize(15);
            lblBidded.setTextColor(getResources().getColor(R.color.selected_job_pool_title_type));
            lblNew.setTextColor(getResources().getColor(R.color.unselected_job_pool_title_type));
            lblArchived.setTextColor(getResources().getColor(R.color.unselected_job_pool_title_type));
            lblNew.setTextSize(14);
            lblArchived.setTextSize(14);
            lblNew.setBackground(null);
            lblArchived.setBackground(null);
            selectedJobPoolCategory = JobPoolCategory.BIDDED;
            resetPageNoValue();
            clearList();

            if (FunctionUtils.isInternetConnected(getActivity())) {

                showProgressDialog();
                fetchSubmittedJobs();
            } else {
                showNoInternetUI();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the New tab, for ARCHIVED.
     */
    @OnClick(R.id.lbl_archived)
    void onViewArchivedJobBids() {

        try {

            lblArchived.setBackground(getResources().getDrawable(R.drawable.job_pool_archived_type_bg));
            lblArchived.setTextSize(15);
            lblArchived.setTextColor(getResources().getColor(R.color.selected_job_pool_title_type));
            lblNew.setTextColor(getResources().getColor(R.color.unselected_job_pool_title_type));
            lblBidded.setTextColor(getResources().getColor(R.color.unselected_job_pool_title_type));
            lblNew.setTextSize(14);
            lblBidded.setTextSize(14);
            lblNew.setBackground(null);
            lblBidded.setBackground(null);
            selectedJobPoolCategory = JobPoolCategory.ARCHIVED;
            resetPageNoValue();

            clearList();

            if (FunctionUtils.isInternetConnected(getActivity())) {

                showProgressDialog();
                fetchArchivedJobs();
            } else {
                showNoInternetUI();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Toggles the date strip. Closing it drops the filter and resets the strip, so later fetches
     * use the week window. Opening it sets the filter, so fetches use dateAdapter's selected item.
     * In both cases the shown tab is then refetched from page 1.
     */
    @OnClick(R.id.img_calender)
    void onCalendarClicked() {

        try {

            if (datesListRecyclerView.getVisibility() == View.VISIBLE) {

                isLoadMoreRequired = false;
                resetDatesRecyclerView();
                isFilteredApplied = false;
                datesListRecyclerView.setVisibility(View.GONE);
                imgCalender.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.calender_icon_color), PorterDuff.Mode.SRC_IN);
            } else {

                // Paging is turned off only when the shown list has items; an empty list keeps its
                // current flag.
                if (selectedJobPoolCategory == JobPoolCategory.NEW) {

                    if (newJobsAdapter.getItemCount() > 0) {

                        Log.i("isLoadMoreReq", "" + newJobsAdapter.getItemCount());
                        isLoadMoreRequired = false;
                    }

                } else if (selectedJobPoolCategory == JobPoolCategory.BIDDED) {

                    if (submittedJobsAdapter.getItemCount() > 0) {

                        isLoadMoreRequired = false;
                    }

                } else if (selectedJobPoolCategory == JobPoolCategory.ARCHIVED) {

                    if (archivedJobsAdapter.getItemCount() > 0) {

                        isLoadMoreRequired = false;
                    }
                }

                isFilteredApplied = true;
                datesListRecyclerView.setVisibility(View.VISIBLE);
                imgCalender.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            }
            resetPageNoValue();
            refreshJobPoolList();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Opens the system wireless settings. Returning from them resumes the fragment, and onResume
     * refreshes the list because a pause came first.
     */
    @OnClick(R.id.btnSettings)
    void onSettingsClicked() {

        try {

            Intent settingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivityForResult(settingsIntent, 101);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Handle the swipe action
    private void onListItemSwiped(int position, String action) {

        // Copies the adapter's list, takes the job at the swiped position, and submits the list
        // without it, so the card disappears before any request runs. A successful request never
        // puts the card back, while a failed bid or archive reloads the tab.
        try {

            JobPoolListAdapter adapter = (JobPoolListAdapter) jobsListRecyclerView.getAdapter();
            // A missing or empty adapter ignores the swipe.
            if (adapter != null && adapter.getItemCount() > 0) {

                // Swiped item
                List<JobPoolBidding> currentList = new ArrayList<>(adapter.getCurrentList());
                JobPoolBidding swipedJob = currentList.get(position);

                // Remove the item to get instant UI
                currentList.remove(position);

                // The action strings are exactly those passed by onSwiped above.
                if (action.equals("bidding")) {

                    if (adapter.getJobPoolCategory() == JobPoolCategory.NEW) {
                        newJobsAdapter.submitList(currentList);
                    }
                    callToBid(swipedJob, position);

                } else if (action.equals("archived")) {

                    if (adapter.getJobPoolCategory() == JobPoolCategory.NEW) {
                        newJobsAdapter.submitList(currentList);
                    }

                    callToArchive(swipedJob, position);

                } else {

                    // This branch serves "bidding from archived", the only swipe allowed on
                    // ARCHIVED.
                    if (adapter.getJobPoolCategory() == JobPoolCategory.NEW) {
                        newJobsAdapter.submitList(currentList);

                    } else if (adapter.getJobPoolCategory() == JobPoolCategory.ARCHIVED) {

                        archivedJobsAdapter.submitList(currentList);

                    }
                    setToBidFromArchived(swipedJob, position);

                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);

        }
    }

    // Bidding action
    public void callToBid(JobPoolBidding jobPoolbid, int position) {

        try {

            // When offline, the card stays removed and the no-internet layout is shown.
            if (FunctionUtils.isInternetConnected(getActivity())) {

                // Auction bookings open BiddingBottomSheetDialog with the job, the token and
                // finishCurrentActivity set to false, and pass this fragment as its updateJobsList
                // listener. Other bookings are bid on at once with the job's own amount.
                if (jobPoolbid.getIsAuctionBooking()) {

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", jobPoolbid);
                    bundle.putString("token", accessToken);
                    bundle.putBoolean("finishCurrentActivity", false);
                    BiddingBottomSheetDialog dialog = new BiddingBottomSheetDialog(this);
                    dialog.setArguments(bundle);
                    dialog.show(getActivity().getSupportFragmentManager(), "BiddingBottomSheet");

                } else {

                    showProgressDialog();
                    biddingsAPIContract.setBidOfferOnBooking(accessToken, jobPoolbid.getAmount(), jobPoolbid.getId());
                }
            } else {
                showNoInternetUI();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Archive action
    public void callToArchive(JobPoolBidding jobPoolbid, int position) {

        try {

            // Archives by booking id. onSuccessBookingArchived or onFailureBookingArchive closes
            // the loader.
            if (FunctionUtils.isInternetConnected(getActivity())) {

                showProgressDialog();
                biddingsAPIContract.setBookingAsArchive(accessToken, jobPoolbid.getId());
            } else {
                showNoInternetUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Recover Archived Jobs
    public void setToBidFromArchived(JobPoolBidding jobPoolbid, int position) {

        try {

            // Stored before the connection check, so the availability callback can read the job.
            biddingJob = jobPoolbid;

            if (FunctionUtils.isInternetConnected(getActivity())) {
                showProgressDialog();
                // onSuccessBookingAvailableToBid or onFailureBookingAvailableToBid answers, and
                // both read biddingJob from the line above.
                biddingsAPIContract.checkBookingAvailableToBid(accessToken, jobPoolbid.getId());
            } else {
                showNoInternetUI();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Draw on RecyclerView
    private void drawRecyclerViewBackGround(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                            float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // Draw swiping background
        ColorDrawable backgroundColor = new ColorDrawable(getResources().getColor(R.color.archive_blue_background));
        // First background pass: from x 0 to the card's left edge plus dX, across the card's full
        // height.
        backgroundColor.setBounds(0, viewHolder.itemView.getTop(), (int) (viewHolder.itemView.getLeft() + dX),
                viewHolder.itemView.getBottom());
        backgroundColor.draw(c);

        ColorDrawable backgroundColor1 = new ColorDrawable(getResources().getColor(R.color.on_break_status_color));
        backgroundColor1.setBounds(0, viewHolder.itemView.getTop(), (int) (viewHolder.itemView.getLeft() + dX),
                viewHolder.itemView.getBottom());
        backgroundColor1.draw(c);

        // Get icon and its configuration
        Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_wallet);


        // Get icon and its configuration
        Drawable icon1 = ContextCompat.getDrawable(getActivity(), R.drawable.ic_archive);

        // Icon placement below is computed from the card's height and each icon's intrinsic size.
        View itemView = viewHolder.itemView;
        int itemHeight = itemView.getHeight();

        int intrinsicWidth = icon.getIntrinsicWidth();
        int intrinsicHeight = icon.getIntrinsicHeight();
        int spareHeight = itemHeight - intrinsicHeight;

        int top = itemView.getTop() + (itemHeight + icon1.getIntrinsicHeight()) / 3;
        int bottom = top + intrinsicHeight;

        int intrinsicWidth1 = icon1.getIntrinsicWidth();
        int intrinsicHeight1 = icon1.getIntrinsicHeight();
        int spareHeight1 = itemHeight - intrinsicHeight1;

        // The icon's top sits a third of (item height + icon height) below the item's top.
        // Example: a 300 px item with a 60 px icon gives (300 + 60) / 3 = 120 px, so the icon
        // spans 120 to 180 px below the item top.
        int top1 = itemView.getTop() + (itemHeight + intrinsicHeight1) / 3;
        int bottom1 = top1 + intrinsicHeight1;

        if (dX > 0) {

            // spareHeight / 2 insets the icon by half the spare height. Example: (300 - 60) / 2 = 120 px
            // from the item's left edge. The label is centred 30 px right of the icon and 40 px
            // below it.
            int left = itemView.getLeft() + spareHeight / 2;
            int right = left + intrinsicWidth;

            icon.setBounds(left, top, right, bottom);
            // The background reaches 30 px beyond the card's moved left edge, which is at left +
            // dX.
            backgroundColor.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + ((int) dX) + 30, itemView.getBottom());
            backgroundColor.draw(c);
            icon.draw(c);

            Float x = new Float(left + 30);
            Float y = new Float(bottom + 40);
            drawTextOnCanvas(c, "Accept", x, y);

        } else if (dX < 0) {

            // Mirrors the right-swipe layout. The archive icon sits spareHeight1 / 2 px in from the
            // item's right edge.
            int left = itemView.getRight() - spareHeight1 / 2 - intrinsicWidth1;
            int right = itemView.getRight() - spareHeight1 / 2;

            icon1.setBounds(left, top1, right, bottom1);
            // dX is negative here, so the background starts 30 px left of the card's moved right
            // edge and runs to the item's right edge.
            backgroundColor1.setBounds(itemView.getRight() + ((int) dX) - 30, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            backgroundColor1.draw(c);
            icon1.draw(c);

            // The label is centred 30 px inside the icon's right edge and 40 px below the icon's
            // bottom.
            Float x = new Float(right - 30);
            Float y = new Float(bottom1 + 40);
            drawTextOnCanvas(c, "Archive", x, y);

        } else { // view is unSwiped

            // With dX at 0 nothing further is drawn. These drawables are local to this call, so
            // zeroing their bounds affects nothing beyond it.
            icon1.setBounds(0, 0, 0, 0);
            icon.setBounds(0, 0, 0, 0);
            backgroundColor1.setBounds(0, 0, 0, 0);
            backgroundColor.setBounds(0, 0, 0, 0);
        }
    }

    // Draw custom text on a canvas
    void drawTextOnCanvas(Canvas c, String text, Float x, Float y) {

        // Draws white text at 42 px in the semi-bold face, centred horizontally on x, with y as
        // the baseline.
        this.canvas = c;
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(42);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(semiBoldTypeFace);
        canvas.drawText(text, x, y, textPaint);
    }

    /**
     * This is the updateJobsList callback, and the bid and archive failure handlers also use it.
     * It reloads the shown tab from page 1.
     */
    @Override
    public void updateJobList() {

        resetPageNoValue();
        refreshJobPoolList();
    }

    // Job Pool click
    @Override
    public void onJobPoolBidSelected(JobPoolBidding poolBid, JobPoolCategory jobPoolCategory) {

        // Starts the details screen with the job under "job_detail" and the selected tab's
        // constant under "type".
        Intent jobPoolIntent = new Intent(requireContext(), JobPoolDetailsActivity.class);
        jobPoolIntent.putExtra("job_detail", poolBid);
        // The type comes from the selected tab, not from jobPoolCategory.
        jobPoolIntent.putExtra("type", selectedJobPoolCategory.constant);
        requireContext().startActivity(jobPoolIntent);


    }

    // Response for new job pool list
    @Override
    public void onSuccessNewBiddingsList(List<JobPoolBidding> NewJobslist) {

        // Runs only while the fragment is attached. The loader, paging flag and refresh spinner
        // are settled before the tab check, so even a dropped page lets scrolling ask for a page
        // again.
        if (isActivityActive()) {

            hideProgressDialog();
            isLoadMoreRequired = true;
            isInitialAPICallRequired = false;
            stopRefreshLoader();
            try {

                // A page of a tab the driver has left since is dropped: it is not shown under the
                // selected tab and does not move the page number.
                if (selectedJobPoolCategory != JobPoolCategory.NEW) return;
                // The shown adapter is replaced only when it belongs to another tab, so appending
                // a page to the NEW list keeps the same adapter.
                JobPoolListAdapter adapter = (JobPoolListAdapter) jobsListRecyclerView.getAdapter();
                if (adapter == null || adapter.getJobPoolCategory() != JobPoolCategory.NEW) {
                    jobsListRecyclerView.setAdapter(newJobsAdapter);
                }

                List<JobPoolBidding> currentItems = newJobsAdapter.getCurrentList();
                // Existing items come first and the page's items after them, keyed by id in
                // insertion order. An id already present keeps its place but takes the page's
                // object. Example: shown [A, B] and page [B2, C], where B2 has B's id, give [A,
                // B2, C].
                Map<String, JobPoolBidding> jobBookings = new LinkedHashMap<>();

                if (!currentItems.isEmpty()) {
                    // Keep the existing items, keyed by id
                    Map<String, JobPoolBidding> currentJobsMap = new LinkedHashMap<>();
                    for (JobPoolBidding item : currentItems) {
                        currentJobsMap.put(item.getId(), item);
                    }
                    jobBookings.putAll(currentJobsMap);
                }

                if (!NewJobslist.isEmpty()) {
                    Map<String, JobPoolBidding> newJobBookings = new LinkedHashMap<>();
                    for (JobPoolBidding item : NewJobslist) {
                        newJobBookings.put(item.getId(), item);
                    }
                    jobBookings.putAll(newJobBookings);
                }
                Log.i(TAG, "allNewJobs:" + jobBookings.size());


                List<JobPoolBidding> jobs = new ArrayList<>(jobBookings.values());
                newJobsAdapter.submitList(jobs);
                // Reaches the badge only when a refresh broadcast has set isBadgeDisplayRequired.
                updateBadgeCount(newJobsAdapter.getItemCount());

                if (newJobsAdapter.getItemCount() == 0) {

                    showEmptyListUI(getString(R.string.no_new_biddings), getString(R.string.no_bidding_jobs_allocated));
                } else {

                    showListUI();
                }

                if (NewJobslist.size() > 0) {

                    // pageNo moves on only for a non-empty page. Page 1 with 50 jobs makes it 2,
                    // while an empty page leaves it unchanged, so the next scroll to the bottom
                    // asks for the same page again.
                    pageNo++;
                }

                Log.i(TAG, "Number of new job bid found -> " + NewJobslist.size());
                Log.i(TAG, "Number of item in new job list -> " + jobBookings.size());
                Log.i(TAG, "Number of item in recyclerview -> " + jobsListRecyclerView.getAdapter().getItemCount());

            } catch (Exception e) {

                e.printStackTrace();

            }
        }

    }

    /**
     * Calls this method when Biddings list has been successfully fetched.
     *
     * @param submittedJoblist submitted jobs of the fetched page
     */
    @Override
    public void onSuccessBiddingsList(List<JobPoolBidding> submittedJoblist) {

        // Same flow as onSuccessNewBiddingsList, for the BIDDED tab and submittedJobsAdapter:
        // settle the loaders, drop the page if another tab is shown, merge by id, then advance
        // pageNo for a non-empty page.
        if (isActivityActive()) {

            hideProgressDialog();
            isInitialAPICallRequired = false;
            isLoadMoreRequired = true;
            stopRefreshLoader();

            try {

                if (selectedJobPoolCategory != JobPoolCategory.BIDDED) return;
                JobPoolListAdapter adapter = (JobPoolListAdapter) jobsListRecyclerView.getAdapter();

                if (adapter == null || adapter.getJobPoolCategory() != JobPoolCategory.BIDDED) {
                    jobsListRecyclerView.setAdapter(submittedJobsAdapter);
                }

                List<JobPoolBidding> currentItems = submittedJobsAdapter.getCurrentList();
                Map<String, JobPoolBidding> jobBookings = new LinkedHashMap<>();

                if (!currentItems.isEmpty()) {
                    // Keep the existing items, keyed by id
                    Map<String, JobPoolBidding> currentJobsMap = new LinkedHashMap<>();
                    for (JobPoolBidding item : currentItems) {
                        currentJobsMap.put(item.getId(), item);
                    }
                    jobBookings.putAll(currentJobsMap);
                }

                if (!submittedJoblist.isEmpty()) {
                    Map<String, JobPoolBidding> newJobBookings = new LinkedHashMap<>();
                    for (JobPoolBidding item : submittedJoblist) {
                        newJobBookings.put(item.getId(), item);
                    }
                    jobBookings.putAll(newJobBookings);
                }

                List<JobPoolBidding> jobs = new ArrayList<>(jobBookings.values());
                submittedJobsAdapter.submitList(jobs);
                updateBadgeCount(submittedJobsAdapter.getItemCount());

                if (submittedJobsAdapter.getItemCount() == 0) {

                    showEmptyListUI(getString(R.string.no_bidded), getString(R.string.no_bidded_jobs_allocated));
                } else {

                    showListUI();
                }

                if (submittedJoblist.size() > 0) {
                    pageNo++;
                }

                Log.i(TAG, "Number of submitted job bid found -> " + submittedJoblist.size());
                Log.i(TAG, "Number of item in submitted job list -> " + submittedJobsAdapter.getItemCount());

            } catch (Exception e) {

                e.printStackTrace();

            }
        }
    }

    @Override
    public void onSuccessArchivedList(List<JobPoolBidding> archivedJoblist) {

        // Same flow as onSuccessNewBiddingsList, for the ARCHIVED tab and archivedJobsAdapter.
        if (isActivityActive()) {

            hideProgressDialog();
            isInitialAPICallRequired = false;
            isLoadMoreRequired = true;
            stopRefreshLoader();

            try {

                if (selectedJobPoolCategory != JobPoolCategory.ARCHIVED) return;
                JobPoolListAdapter adapter = (JobPoolListAdapter) jobsListRecyclerView.getAdapter();
                if (adapter == null || adapter.getJobPoolCategory() != JobPoolCategory.ARCHIVED) {
                    jobsListRecyclerView.setAdapter(archivedJobsAdapter);
                }

                List<JobPoolBidding> currentItems = archivedJobsAdapter.getCurrentList();
                Map<String, JobPoolBidding> jobBookings = new LinkedHashMap<>();

                if (!currentItems.isEmpty()) {
                    // Keep the existing items, keyed by id
                    Map<String, JobPoolBidding> currentJobsMap = new LinkedHashMap<>();
                    for (JobPoolBidding item : currentItems) {
                        currentJobsMap.put(item.getId(), item);
                    }
                    jobBookings.putAll(currentJobsMap);
                }

                if (!archivedJoblist.isEmpty()) {
                    Map<String, JobPoolBidding> newJobBookings = new LinkedHashMap<>();
                    for (JobPoolBidding item : archivedJoblist) {
                        newJobBookings.put(item.getId(), item);
                    }
                    jobBookings.putAll(newJobBookings);
                }

                List<JobPoolBidding> jobs = new ArrayList<>(jobBookings.values());
                archivedJobsAdapter.submitList(jobs);
                updateBadgeCount(archivedJobsAdapter.getItemCount());

                if (archivedJobsAdapter.getItemCount() == 0) {

                    showEmptyListUI(getString(R.string.no_archived), getString(R.string.no_archived_jobs_allocated));
                } else {

                    showListUI();
                }

                if (archivedJoblist.size() > 0) {
                    pageNo++;
                }

                Log.i(TAG, "Number of archived job bid found -> " + archivedJoblist.size());
                Log.i(TAG, "Number of item in archived job list -> " + archivedJobsAdapter.getItemCount());

            } catch (Exception e) {

                e.printStackTrace();

            }
        }
    }

    // Show UI when the recyclerview shows empty list
    private void showEmptyListUI(String heading, String message) {

        // Shows the empty layout filled with heading and message and hides the list and
        // no-internet layouts. The three helpers below each leave exactly one of these areas
        // visible.
        noBookingsLayout.setVisibility(View.VISIBLE);
        jobsListRecyclerView.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);

        txtNoBookingsAllocated.setText(message);
        txtNoBookings.setText(heading);
    }

    // Show UI when recyclerview shows list
    private void showListUI() {

        jobsListRecyclerView.setVisibility(View.VISIBLE);
        noBookingsLayout.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
    }

    // Show UI when device is offline
    private void showNoInternetUI() {

        noInternetLayout.setVisibility(View.VISIBLE);
        jobsListRecyclerView.setVisibility(View.GONE);
        noBookingsLayout.setVisibility(View.GONE);
    }

    /**
     * Calls this method when an API call throws an error
     *
     * @param message Error Message.
     */
    @Override
    public void onFailureAPICall(String message) {

        // Stops both loaders and hides the list. isLoadMoreRequired is not set here, so after a
        // failed page asked for by scrolling, no further page is requested until another fetch
        // succeeds.
        stopRefreshLoader();
        hideProgressDialog();
        jobsListRecyclerView.setVisibility(View.GONE);
        noBookingsLayout.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Calls this method when bid offer has been successful.
     */
    @Override
    public void onSuccessBidOffer() {

        // Only the loader is hidden, and the swiped card stays out of the list until the next
        // reload.
        hideProgressDialog();

    }

    /**
     * Calls this method when an error has occurred in bid offer API.
     *
     * @param response Error message.
     */
    @Override
    public void onFailureBidOffer(String response) {

        hideProgressDialog();

        // An empty message shows no toast. The list is reloaded, which brings back the swiped card.
        if (!response.isEmpty())
            UIStyleUtils.showBannerToast(getActivity(), response);
        updateJobList();

    }

    /**
     * Calls this method when archive booking has been successful.
     */
    @Override
    public void onSuccessBookingArchived() {

        hideProgressDialog();
    }

    /**
     * Calls this method when an error has occurred in booking archived API.
     *
     * @param response Error message.
     */
    @Override
    public void onFailureBookingArchive(String response) {

        // Handled like onFailureBidOffer: an empty message shows no toast, and the tab reloads
        // from page 1, which brings back the swiped card.
        hideProgressDialog();

        if (!response.isEmpty())
            UIStyleUtils.showBannerToast(getActivity(), response);
        updateJobList();


    }

    /**
     * Calls this method when the booking is available to bid.
     *
     * @param isOfferBooking availability result
     */
    @Override
    public void onSuccessBookingAvailableToBid(boolean isOfferBooking) {

        // biddingJob must already be set by setToBidFromArchived. For a non-auction booking, the
        // loader stays up until the bid-offer callback hides it.
        if (isActivityActive()) {

            if (biddingJob.getIsAuctionBooking()) {

                hideProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", biddingJob);
                bundle.putString("token", accessToken);
                bundle.putBoolean("finishCurrentActivity", false);
                BiddingBottomSheetDialog dialog = new BiddingBottomSheetDialog(this);
                dialog.setArguments(bundle);
                dialog.show(getActivity().getSupportFragmentManager(), "BiddingBottomSheet");


            } else {

                biddingsAPIContract.setBidOfferOnBooking(accessToken, biddingJob.getAmount(), biddingJob.getId());
            }
        }
    }

    /**
     * Calls this method when the booking is no longer available to bid.
     *
     * @param response Error message.
     */
    @Override
    public void onFailureBookingAvailableToBid(String response) {

        // Hides the loader and shows the bid-expired alert. The list is not reloaded here.
        hideProgressDialog();

        UIStyleUtils.showAlertDialog(getActivity(), getResources().getString(R.string.title_bid_expired), getResources().getString(R.string.message_bid_expired), getResources().getString(R.string.title_ok), "", false);

    }

    @Override
    public void onDestroyView() {

        Log.i(TAG, "onDestroyView");
        // Views are unbound and the receiver is removed before the view is destroyed. The next
        // onCreateView binds and registers both again.
        unbinder.unbind();
        // Unregister receiver
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(notificationReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    private void showProgressDialog() {
        // The flag is set before the loader is shown, so a second call made in between does not
        // open another loader.
        if (!isLoaderShowing) {
            isLoaderShowing = true;
            UIStyleUtils.getInstance().showProgressingView(getActivity());
        }
    }

    private void hideProgressDialog() {
        if (isLoaderShowing) {
            isLoaderShowing = false;
            UIStyleUtils.getInstance().hideProgressingView(getActivity());
        }

    }

    /**
     * Both null checks let this run from callbacks that arrive after the fragment has lost its
     * activity or its unbound view.
     */
    void stopRefreshLoader() {

        // Utility method for stopping refresh loading
        if (getActivity() != null && swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The list callbacks use this attached check before touching views and resources.
     */
    boolean isActivityActive() {
        return this.getActivity() != null;
    }

    // Handle notification broadcasts: refresh the new jobs list or
    // remove an unallocated job from the lists
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {

                try {

                    // "broadcast_intent" is checked first. When it is present, the unallocated
                    // path in the else branch is not taken.
                    String broadcastIntent = intent.getStringExtra("broadcast_intent");

                    if (broadcastIntent != null) {

                        Log.i(TAG, "inside onReceive");

                        // Only the new-jobs list of the week is refreshed, and only while it is the
                        // one shown: the other tabs and a picked day keep their lists.
                        if (broadcastIntent.equals("refresh_bidding") && selectedJobPoolCategory == JobPoolCategory.NEW && !isFilteredApplied) {

                            // Unlike getNewJobBids, this calls the presenter directly, so no
                            // loader is shown. isBadgeDisplayRequired makes the coming success
                            // callback publish the new count.
                            resetPageNoValue();
                            clearList();
                            isBadgeDisplayRequired = true;
                            biddingsAPIContract.getAllJobPoolBookings(accessToken, pageNo, MAX_PAGE_SIZE, previousDate, nextWeekDate);
                        }
                    } else {
                        String action = intent.getStringExtra("action");
                        if (action != null && action.equals("unallocated")) {
                            // The booking id is handed to removeUnallocatedJobFromList as it
                            // arrives, even when it is absent.
                            String bookingId = intent.getStringExtra("bookingId");
                            removeUnallocatedJobFromList(bookingId);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    };


    /**
     * Only the first count after a refresh broadcast reaches MainActivity's "job pool" badge and
     * the shared preferences. The flag is then cleared, so later pages and removals leave the
     * badge alone until the next broadcast.
     */
    void updateBadgeCount(int count) {

        if (isBadgeDisplayRequired) {
            ((MainActivity) getActivity()).setBookingBadgeCount("job pool", count);
            getApplicationInstance().getSharedPrefsInstance().setJobPoolBookingCount(count);
            isBadgeDisplayRequired = false;
        }
    }

    void removeUnallocatedJobFromList(String bookingId) {
        try {

            // Searches NEW, then BIDDED, then ARCHIVED, and removes only the first item whose id
            // equals bookingId. Objects.equals lets a null id compare without throwing. Each
            // branch returns after its removal, so a booking found in two lists leaves its later
            // copy.
            if (newJobsAdapter.getItemCount() != 0) {
                // Check in new job list
                List<JobPoolBidding> currentList = new ArrayList<>(newJobsAdapter.getCurrentList());
                for (int i = 0; i < currentList.size(); i++) {
                    if (Objects.equals(currentList.get(i).getId(), bookingId)) {
                        Log.d(TAG, "Removing bid from new job pool...");
                        // Removes by index from a copy and then submits the copy, so the adapter
                        // compares the old and new lists.
                        currentList.remove(i);
                        newJobsAdapter.submitList(currentList);
                        updateBadgeCount(newJobsAdapter.getItemCount());
                        // The empty or list layout is chosen from the count of the list the item
                        // was removed from.
                        if (newJobsAdapter.getItemCount() == 0) {
                            showEmptyListUI(getString(R.string.no_new_biddings), getString(R.string.no_bidding_jobs_allocated));
                        } else {
                            showListUI();
                        }
                        return;
                    }
                }
            }

            if (submittedJobsAdapter.getItemCount() != 0) {
                // Check in bidded job list
                List<JobPoolBidding> currentList = new ArrayList<>(submittedJobsAdapter.getCurrentList());
                for (int i = 0; i < currentList.size(); i++) {
                    if (Objects.equals(currentList.get(i).getId(), bookingId)) {
                        Log.d(TAG, "Removing bid from submitted job pool...");
                        currentList.remove(i);
                        submittedJobsAdapter.submitList(currentList);
                        updateBadgeCount(submittedJobsAdapter.getItemCount());
                        if (submittedJobsAdapter.getItemCount() == 0) {
                            showEmptyListUI(getString(R.string.no_bidded), getString(R.string.no_bidded_jobs_allocated));
                        } else {
                            showListUI();
                        }
                        return;
                    }
                }
            }

            if (archivedJobsAdapter.getItemCount() != 0) {
                // Check in archived job list
                List<JobPoolBidding> currentList = new ArrayList<>(archivedJobsAdapter.getCurrentList());
                for (int i = 0; i < currentList.size(); i++) {
                    if (Objects.equals(currentList.get(i).getId(), bookingId)) {
                        Log.d(TAG, "Removing bid from archived job pool...");
                        currentList.remove(i);
                        archivedJobsAdapter.submitList(currentList);
                        updateBadgeCount(archivedJobsAdapter.getItemCount());
                        if (archivedJobsAdapter.getItemCount() == 0) {
                            showEmptyListUI(getString(R.string.no_archived), getString(R.string.no_archived_jobs_allocated));
                        } else {
                            showListUI();
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
