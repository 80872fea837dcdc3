/*
 * Wraps each booking endpoint of the Retrofit interface from ApplicationClass: it prefixes the
 * token with "Bearer ", builds small JSON bodies through jsonBody where needed, enqueues the call
 * and maps the outcome to ViewInteract. Several requests share callbacks, so a view tells them
 * apart by the values passed: status and next-stop updates share one pair, and acknowledgement
 * plus successful cancellation and hand-back all report through onDriverAcknowledge. Null list
 * bodies become empty lists, while single-object bodies are passed on as they are, possibly null.
 */
package com.caltelin.driverapp.bookings.presenter;

import android.content.Context;
import android.util.Base64;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.api.BookingsAPIInterface;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.AmendStops;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.FlagDownBookingParams;
import com.caltelin.driverapp.common.network.APICallback;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import static com.caltelin.driverapp.common.network.RetrofitClient.jsonBody;

/*
 * BookingsAPIPresenter implements BookingsAPIContract: every booking request of the ride screens.
 * Each request ends in exactly one ViewInteract callback. The listener is read when the reply
 * arrives, so setPresenterListener may come after the request.
 */

public class BookingsAPIPresenter implements BookingsAPIContract {
    /**
     * Handed to each APICallback the requests create.
     */
    Context mContext;
    ApplicationClass applicationClass;
    BookingsAPIInterface bookingsAPIInterface;
    ViewInteract viewInteract;

    /**
     * Leaves the listener null, so a caller using this constructor must call setPresenterListener
     * before any reply comes back.
     */
    public BookingsAPIPresenter(Context context, ApplicationClass applicationClass) {
        this.applicationClass = applicationClass;
        // The Retrofit service comes from ApplicationClass once per presenter and serves every
        // request.
        bookingsAPIInterface = applicationClass.getRetrofitInstance(BookingsAPIInterface.class);
        mContext = context;
    }

    public BookingsAPIPresenter(Context context, ViewInteract viewInteract, ApplicationClass applicationClass) {
        // Chains to the first constructor so the service is created in one place.
        this(context, applicationClass);
        this.viewInteract = viewInteract;
    }

    /**
     * Replaces the listener for every later reply, including replies to requests already in
     * flight.
     */
    public void setPresenterListener(ViewInteract viewInteract) {
        this.viewInteract = viewInteract;
    }

    /**
     * Callback set shared by all requests; most methods are abstract, so each implementer must
     * provide them even if it sends only some of the requests.
     */
    public interface ViewInteract {
        // MainActivity does not implement this one.
        default void onAPISuccess() {
        }
        void onFailureAPICall(String message);
        void onSuccessBookingDetails(BookingDetails bookingDetails);
        void onAddStopSuccess();
        void onEditStopFailure();
        void onAmendStopSuccess();
        void onSuccessBookingExpenses(ArrayList<BookingExpenses> bookingExpenses);
        void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypes);
        void onAddExpense(String message);
        void onBookingStatusSuccess(String status);
        void onBookingStatusFailure(String message);
        void onBookingOfferActionSuccess(String action);
        void onBookingOfferActionFailure(String action, String message);
        void onRatingPassenger(boolean isPassengerRated);
        void onSignatureUpload(String message);
        void onCompleteAsDirectedBooking(String status);
        void onFlagDownBookingCreated(String bookingId);
        void onFlagDownBookingFailure(String message);
        void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete);
        void onSuccessBookingsList(List<BookingsResponse> bookingsResponses);
        void onFlagDownBookingUpdate(String bookingId);
        void onCanDriverStart(boolean canStart);
        void onCanDriverStartError();
        // RideFlowAddSignatureFragment does not implement this one.
        default void onDriverAcknowledge(String message) {
        }
    }

    @Override
    public void fetchBookingDetails(String accessToken, String bookingId) {
        // The parsed body goes to the view as is, so onSuccessBookingDetails may get null when the
        // reply has none.
        bookingsAPIInterface.getBookingDetails("Bearer " + accessToken, bookingId).enqueue(new APICallback<BookingDetails>(mContext) {
            @Override
            public void onSuccess(Response<BookingDetails> response) {
                viewInteract.onSuccessBookingDetails(response.body());
            }

            @Override
            public void onError(String message) {
                viewInteract.onFailureAPICall(message);
            }
        });
    }

    @Override
    public void fetchUpcomingBookings(String accessToken) {
        bookingsAPIInterface.getUpcomingBookings("Bearer " + accessToken).enqueue(new APICallback<List<BookingsResponse>>(mContext) {
            @Override
            public void onSuccess(Response<List<BookingsResponse>> response) {
                // A null body becomes an empty list, so the view can iterate without a check.
                viewInteract.onSuccessBookingsList(response.body() != null ? response.body() : new ArrayList<BookingsResponse>());
            }

            @Override
            public void onError(String message) {
                viewInteract.onFailureAPICall(message);
            }
        });
    }

    /** Success echoes the requested status, which the callers compare with what they sent. */
    @Override
    public void updateBookingStatus(String accessToken, String bookingId, final String status) {
        // Only the "Status" key is sent; status is final so the callback can hand back the same
        // value.
        bookingsAPIInterface.updateBookingStatus("Bearer " + accessToken, bookingId, jsonBody("Status", status))
                .enqueue(new APICallback<Void>(mContext) {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        // Success passes the status that was sent, not anything read from the
                        // reply.
                        viewInteract.onBookingStatusSuccess(status);
                    }

                    @Override
                    public void onError(String message) {
                        viewInteract.onBookingStatusFailure(message);
                    }
                });
    }

    @Override
    public void updateBookingNextStop(String accessToken, String bookingId, int stopIndex, final String status) {
        // Sends the stop index with the status and reports through the same pair as
        // updateBookingStatus, so one handler serves both.
        bookingsAPIInterface.updateNextStop("Bearer " + accessToken, bookingId, jsonBody("StopIndex", stopIndex, "Status", status))
                .enqueue(new APICallback<Void>(mContext) {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        viewInteract.onBookingStatusSuccess(status);
                    }

                    @Override
                    public void onError(String message) {
                        viewInteract.onBookingStatusFailure(message);
                    }
                });
    }

    /** The reply is the updated booking, with its new waiting time and total. */
    @Override
    public void updateWaitingTime(String accessToken, String bookingId, String minutes) {
        // Minutes travel as the given string under "Minutes"; the reply reuses
        // onSuccessBookingDetails, so the same handler redraws the booking after a fetch or a
        // waiting update.
        bookingsAPIInterface.updateWaitingTime("Bearer " + accessToken, bookingId, jsonBody("Minutes", minutes))
                .enqueue(new APICallback<BookingDetails>(mContext) {
                    @Override
                    public void onSuccess(Response<BookingDetails> response) {
                        viewInteract.onSuccessBookingDetails(response.body());
                    }

                    @Override
                    public void onError(String message) {
                        // Failures share the generic callback with fetchBookingDetails and the
                        // expense requests.
                        viewInteract.onFailureAPICall(message);
                    }
                });
    }

    @Override
    public void bookingOfferAction(String accessToken, String offerId, final String action) {
        // The offer id, not a booking id, is passed to the interface, and action is final so both
        // callbacks can pass it back.
        bookingsAPIInterface.bookingOfferAction("Bearer " + accessToken, offerId, jsonBody("Action", action))
                .enqueue(new APICallback<Void>(mContext) {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        viewInteract.onBookingOfferActionSuccess(action);
                    }

                    @Override
                    public void onError(String message) {
                        // Failure carries the action too, so the view knows which choice failed.
                        viewInteract.onBookingOfferActionFailure(action, message);
                    }
                });
    }

    @Override
    public void checkDriverStart(String accessToken, String bookingId, String latitude, String longitude) {
        bookingsAPIInterface.checkDriverStart("Bearer " + accessToken, bookingId, latitude, longitude)
                .enqueue(new APICallback<Boolean>(mContext) {
                    @Override
                    public void onSuccess(Response<Boolean> response) {
                        // Boolean.TRUE.equals turns a null or false body into false, so only an
                        // explicit true lets the driver start.
                        viewInteract.onCanDriverStart(Boolean.TRUE.equals(response.body()));
                    }

                    @Override
                    public void onError(String message) {
                        // The error message is dropped; the view only learns that the check could
                        // not be made.
                        viewInteract.onCanDriverStartError();
                    }
                });
    }

    @Override
    public void acknowledgeBooking(String accessToken, String bookingId) {
        bookingsAPIInterface.acknowledgeBooking("Bearer " + accessToken, bookingId).enqueue(new APICallback<Void>(mContext) {
            @Override
            public void onSuccess(Response<Void> response) {
                // Success and failure share this callback, and the fixed text is how the view
                // recognises success.
                viewInteract.onDriverAcknowledge("You have Acknowledged the job");
            }

            @Override
            public void onError(String message) {
                // On failure the server's message goes through the same callback.
                viewInteract.onDriverAcknowledge(message);
            }
        });
    }

    @Override
    public void amendStop(String accessToken, String bookingId, AmendStops amendStops) {
        // Amending and adding stops send the same AmendStops body to different endpoints and have
        // separate success callbacks.
        bookingsAPIInterface.amendStop("Bearer " + accessToken, bookingId, amendStops).enqueue(new APICallback<Void>(mContext) {
            @Override
            public void onSuccess(Response<Void> response) {
                viewInteract.onAmendStopSuccess();
            }

            @Override
            public void onError(String message) {
                // No message is passed, so the view cannot show the server's reason.
                viewInteract.onEditStopFailure();
            }
        });
    }

    @Override
    public void addStop(String accessToken, String bookingId, AmendStops amendStops) {
        bookingsAPIInterface.addStop("Bearer " + accessToken, bookingId, amendStops).enqueue(new APICallback<Void>(mContext) {
            @Override
            public void onSuccess(Response<Void> response) {
                viewInteract.onAddStopSuccess();
            }

            @Override
            public void onError(String message) {
                // Shares the failure callback with amendStop.
                viewInteract.onEditStopFailure();
            }
        });
    }

    @Override
    public void getBookingExpenses(String accessToken, String bookingId) {
        bookingsAPIInterface.getBookingExpenses("Bearer " + accessToken, bookingId).enqueue(new APICallback<ArrayList<BookingExpenses>>(mContext) {
            @Override
            public void onSuccess(Response<ArrayList<BookingExpenses>> response) {
                // A null body becomes an empty list, as for the bookings list.
                viewInteract.onSuccessBookingExpenses(response.body() != null ? response.body() : new ArrayList<BookingExpenses>());
            }

            @Override
            public void onError(String message) {
                // Failure falls back to the generic callback, as for booking details.
                viewInteract.onFailureAPICall(message);
            }
        });
    }

    @Override
    public void getExpenseTypes(String accessToken) {
        bookingsAPIInterface.getExpenseTypes("Bearer " + accessToken).enqueue(new APICallback<ArrayList<ExpenseTypes>>(mContext) {
            @Override
            public void onSuccess(Response<ArrayList<ExpenseTypes>> response) {
                // Expense types follow the same empty-list rule.
                viewInteract.onSuccessExpenseTypes(response.body() != null ? response.body() : new ArrayList<ExpenseTypes>());
            }

            @Override
            public void onError(String message) {
                viewInteract.onFailureAPICall(message);
            }
        });
    }

    @Override
    public void addBookingExpense(String accessToken, String bookingId, String expenseTypeId, Double amount, String notes) {
        // Three keys go in one body; a null amount or notes value is handed to jsonBody as is.
        bookingsAPIInterface.addBookingExpense("Bearer " + accessToken, bookingId, jsonBody("ExpenseTypeId", expenseTypeId, "Amount", amount, "Notes", notes))
                .enqueue(new APICallback<Void>(mContext) {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        // The reply body is not read; the view gets a fixed confirmation text.
                        viewInteract.onAddExpense("Expense added");
                    }

                    @Override
                    public void onError(String message) {
                        // Failures reuse the generic callback rather than onAddExpense.
                        viewInteract.onFailureAPICall(message);
                    }
                });
    }

    /** The image goes as base64 PNG bytes; success passes the stored image URL, failure a text with "Error". */
    @Override
    public void updatePassengerSignature(String accessToken, String bookingId, byte[] signatureImage) {
        // NO_WRAP keeps the base64 text on one line, without the line breaks the default flag
        // inserts, before it goes into the body under "Signature".
        bookingsAPIInterface.uploadSignature("Bearer " + accessToken, bookingId, jsonBody("Signature", Base64.encodeToString(signatureImage, Base64.NO_WRAP)))
                .enqueue(new APICallback<String>(mContext) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body may be null, which the view receives unchanged.
                        viewInteract.onSignatureUpload(response.body());
                    }

                    @Override
                    public void onError(String message) {
                        // The "Error: " prefix is how the view tells a failure from a stored URL,
                        // since both use one callback.
                        viewInteract.onSignatureUpload("Error: " + message);
                    }
                });
    }

    @Override
    public void ratePassenger(String accessToken, String bookingId, int rating) {
        // The rating is sent as an int under "Rating", and no range check is made here.
        bookingsAPIInterface.ratePassenger("Bearer " + accessToken, bookingId, jsonBody("Rating", rating)).enqueue(new APICallback<Void>(mContext) {
            @Override
            public void onSuccess(Response<Void> response) {
                // Only a true or false result reaches the view; the error message is dropped.
                viewInteract.onRatingPassenger(true);
            }

            @Override
            public void onError(String message) {
                viewInteract.onRatingPassenger(false);
            }
        });
    }

    @Override
    public void createFlagDownBooking(String accessToken, FlagDownBookingParams flagDownBookingParams) {
        // The reply body is passed to onFlagDownBookingCreated as the booking id, unchanged and
        // possibly null.
        bookingsAPIInterface.createFlagDownBooking("Bearer " + accessToken, flagDownBookingParams).enqueue(new APICallback<String>(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                viewInteract.onFlagDownBookingCreated(response.body());
            }

            @Override
            public void onError(String message) {
                viewInteract.onFlagDownBookingFailure(message);
            }
        });
    }

    @Override
    public void completeFlagDownBooking(String accessToken, String bookingId, FlagDownBookingParams flagDownBookingParams) {
        // Reuses FlagDownBookingParams for the completion body; the parsed result, possibly null,
        // goes to onFlagDownBookingCompleted.
        bookingsAPIInterface.completeFlagDownBooking("Bearer " + accessToken, bookingId, flagDownBookingParams)
                .enqueue(new APICallback<FlagDownBookingComplete>(mContext) {
                    @Override
                    public void onSuccess(Response<FlagDownBookingComplete> response) {
                        viewInteract.onFlagDownBookingCompleted(response.body());
                    }

                    @Override
                    public void onError(String message) {
                        // Creation and completion share one failure callback.
                        viewInteract.onFlagDownBookingFailure(message);
                    }
                });
    }

    @Override
    public void completeAsDirectedBooking(String accessToken, String bookingId, double latitude, double longitude) {
        // Coordinates go as numbers under "Latitude" and "Longitude", unlike the string
        // coordinates of FlagDownBookingParams.
        bookingsAPIInterface.completeAsDirectedBooking("Bearer " + accessToken, bookingId, jsonBody("Latitude", latitude, "Longitude", longitude))
                .enqueue(new APICallback<Void>(mContext) {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        // No reply body is read; the status text is fixed.
                        viewInteract.onCompleteAsDirectedBooking("Completed");
                    }

                    @Override
                    public void onError(String message) {
                        // Failure shares onBookingStatusFailure with the status updates, so one
                        // handler reports all three.
                        viewInteract.onBookingStatusFailure(message);
                    }
                });
    }

    /** Success passes a text with "Booking Cancelled", which ends the ride on the menu screen. */
    @Override
    public void bookingCOA(String accessToken, String bookingId) {
        bookingsAPIInterface.bookingCOA("Bearer " + accessToken, bookingId).enqueue(new APICallback<Void>(mContext) {
            @Override
            public void onSuccess(Response<Void> response) {
                viewInteract.onDriverAcknowledge("Booking Cancelled");
            }

            @Override
            public void onError(String message) {
                // Failure uses the generic callback, not onDriverAcknowledge.
                viewInteract.onFailureAPICall(message);
            }
        });
    }

    @Override
    public void bookingHandBack(String accessToken, String bookingId) {
        // Hand-back reports success with the same "Booking Cancelled" text as bookingCOA, so the
        // view handles both alike.
        bookingsAPIInterface.bookingHandBack("Bearer " + accessToken, bookingId).enqueue(new APICallback<Void>(mContext) {
            @Override
            public void onSuccess(Response<Void> response) {
                viewInteract.onDriverAcknowledge("Booking Cancelled");
            }

            @Override
            public void onError(String message) {
                viewInteract.onFailureAPICall(message);
            }
        });
    }

    @Override
    public void requestPassengerCallback(String accessToken, String bookingId) {
        bookingsAPIInterface.requestPassengerCallback("Bearer " + accessToken, bookingId).enqueue(new APICallback<Void>(mContext) {
            @Override
            public void onSuccess(Response<Void> response) {
                // Goes to onAPISuccess, whose default body does nothing for implementers that do
                // not override it.
                viewInteract.onAPISuccess();
            }

            @Override
            public void onError(String message) {
                // Failure goes to the generic callback.
                viewInteract.onFailureAPICall(message);
            }
        });
    }
}
