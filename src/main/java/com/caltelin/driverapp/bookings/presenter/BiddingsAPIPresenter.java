/*
 * Sends job pool requests through the Retrofit interface from ApplicationClass and turns each
 * reply into one ViewInteract callback. Every request prefixes the access token with "Bearer " for
 * its authorization argument. The three list requests share enqueueList, whose type number picks
 * the callback, while bids, archiving and the availability check each have their own success and
 * failure pair. Replies arrive asynchronously, so the view is called after the request method has
 * already returned.
 */
package com.caltelin.driverapp.bookings.presenter;

import android.content.Context;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.api.BiddingsAPIInterface;
import com.caltelin.driverapp.bookings.contract.BiddingsAPIContract;
import com.caltelin.driverapp.bookings.models.ArchivedBookingsReqParams;
import com.caltelin.driverapp.bookings.models.JobPoolBidding;
import com.caltelin.driverapp.bookings.models.OfferedBookingsReqParams;
import com.caltelin.driverapp.common.network.APICallback;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import static com.caltelin.driverapp.common.network.RetrofitClient.jsonBody;

/*
 * BiddingsAPIPresenter implements BiddingsAPIContract: the job pool lists, bids, archiving and the
 * availability check.
 */

public class BiddingsAPIPresenter implements BiddingsAPIContract {
    /**
     * Passed to every APICallback.
     */
    Context mContext;
    ApplicationClass applicationClass;
    BiddingsAPIInterface biddingsAPIInterface;
    ViewInteract viewInteract;

    public BiddingsAPIPresenter(Context context, ViewInteract viewInteract, ApplicationClass applicationClass) {
        this.applicationClass = applicationClass;
        // The Retrofit service is created once here and reused by every request.
        biddingsAPIInterface = applicationClass.getRetrofitInstance(BiddingsAPIInterface.class);
        this.viewInteract = viewInteract;
        mContext = context;
    }

    public interface ViewInteract {
        void onSuccessNewBiddingsList(List<JobPoolBidding> jobPoolBiddings);
        void onSuccessBiddingsList(List<JobPoolBidding> jobPoolBiddings);
        void onSuccessArchivedList(List<JobPoolBidding> jobPoolBiddings);
        void onFailureAPICall(String message);
        void onSuccessBidOffer();
        void onFailureBidOffer(String message);
        void onSuccessBookingAvailableToBid(boolean isAvailable);
        void onFailureBookingAvailableToBid(String message);
        void onSuccessBookingArchived();
        void onFailureBookingArchive(String message);
    }

    /** Lists are never null; the job pool list type decides the success callback. */
    private void enqueueList(Call<List<JobPoolBidding>> call, final int listType) {
        call.enqueue(new APICallback<List<JobPoolBidding>>(mContext) {
            @Override
            public void onSuccess(Response<List<JobPoolBidding>> response) {
                List<JobPoolBidding> list = response.body() != null ? response.body() : new ArrayList<JobPoolBidding>();
                // 0 sends the list to the new-jobs callback, 1 to the offered list, and any other
                // number, such as 2, to the archived list.
                if (listType == 0) {
                    viewInteract.onSuccessNewBiddingsList(list);
                } else if (listType == 1) {
                    viewInteract.onSuccessBiddingsList(list);
                } else {
                    viewInteract.onSuccessArchivedList(list);
                }
            }

            @Override
            public void onError(String message) {
                // All three list types share this failure callback, so the view cannot tell from
                // it which list failed.
                viewInteract.onFailureAPICall(message);
            }
        });
    }

    @Override
    public void getAllJobPoolBookings(String accessToken, int pageNo, int records, String startDate, String endDate) {
        // Paging and dates go as separate arguments in the interface's order: page, records,
        // start, end.
        enqueueList(biddingsAPIInterface.getJobPoolBookings("Bearer " + accessToken, pageNo, records, startDate, endDate), 0);
    }

    @Override
    public void getFilteredJobPoolBookings(String accessToken, String startDate, String endDate, int pageNo, int records) {
        // Takes the dates before the paging but forwards them in the same order as
        // getAllJobPoolBookings, and delivers to the same new-jobs callback.
        enqueueList(biddingsAPIInterface.getJobPoolBookings("Bearer " + accessToken, pageNo, records, startDate, endDate), 0);
    }

    /** The paging and dates travel in the request body, which the caller has filled. */
    @Override
    public void getOfferedBookings(String accessToken, OfferedBookingsReqParams params, int pageNo, int records, String startDate, String endDate) {
        enqueueList(biddingsAPIInterface.getOfferedBookings("Bearer " + accessToken, params), 1);
    }

    @Override
    public void getArchivedBookings(String accessToken, ArchivedBookingsReqParams params, int pageNo, int records, String startDate, String endDate) {
        // Type 2 sends the result to onSuccessArchivedList; as with the offered list, the body the
        // caller filled carries the query.
        enqueueList(biddingsAPIInterface.getArchivedBookings("Bearer " + accessToken, params), 2);
    }

    @Override
    public void setBidOfferOnBooking(String accessToken, Double amount, String bookingId) {
        // The bid amount goes in a body built by jsonBody under the key "Amount", and the booking
        // id goes as its own argument.
        biddingsAPIInterface.setBidOffer("Bearer " + accessToken, bookingId, jsonBody("Amount", amount)).enqueue(new APICallback<Void>(mContext) {
            @Override
            public void onSuccess(Response<Void> response) {
                // No reply body is read; success only confirms that the bid was accepted.
                viewInteract.onSuccessBidOffer();
            }

            @Override
            public void onError(String message) {
                viewInteract.onFailureBidOffer(message);
            }
        });
    }

    @Override
    public void setBookingAsArchive(String accessToken, String bookingId) {
        // Only the booking id is sent; success and failure map to their own archive callbacks.
        biddingsAPIInterface.archiveBooking("Bearer " + accessToken, bookingId).enqueue(new APICallback<Void>(mContext) {
            @Override
            public void onSuccess(Response<Void> response) {
                viewInteract.onSuccessBookingArchived();
            }

            @Override
            public void onError(String message) {
                viewInteract.onFailureBookingArchive(message);
            }
        });
    }

    @Override
    public void checkBookingAvailableToBid(String accessToken, String bookingId) {
        biddingsAPIInterface.checkBookingAvailable("Bearer " + accessToken, bookingId).enqueue(new APICallback<Boolean>(mContext) {
            @Override
            public void onSuccess(Response<Boolean> response) {
                // JobPoolFragment ignores the flag, so a closed booking goes to the failure callback.
                if (Boolean.TRUE.equals(response.body())) {
                    viewInteract.onSuccessBookingAvailableToBid(true);
                } else {
                    viewInteract.onFailureBookingAvailableToBid("Booking is no longer available to bid");
                }
            }

            @Override
            public void onError(String message) {
                // Request errors and a closed booking both land in this failure callback, one with
                // the server's message and the other with fixed text.
                viewInteract.onFailureBookingAvailableToBid(message);
            }
        });
    }
}
