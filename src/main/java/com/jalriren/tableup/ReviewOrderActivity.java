/*
 * Shows the final order review for a takeout ticket: restaurant, pickup time, subtotal, tax, tip
 * and total, plus the chosen payment method. It then submits the order to the server. onCreate
 * reads the restaurant, menu, ticket and optional takeout date from the Intent and wires the tip,
 * payment and submit controls. Each tip change runs resetPriceLabels to redraw the amounts. The
 * payment row opens a picker whose result comes back through onActivityResult and is redrawn in
 * onResume. Two AsyncTasks do the network work: one refreshes the user's saved cards, and one
 * posts the order, after which orderSent switches the button, back key and menu into a finished
 * state.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalriren.tableup.adapters.SelectedPaymentListAdapter;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.POSMenuBuffer;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.UserCreditCard;
import com.jalriren.tableup.models.wrappers.TicketWrapper;
import com.jalriren.tableup.models.wrappers.UserCreditCardsWrapper;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Every money field below holds cents, except the tip, which mostly holds dollars. Prices are
 * shown by dividing by 100 into a US currency format.
 */
public class ReviewOrderActivity extends AppCompatActivity {

    private Restaurant restaurant;
    private Context context;
    /**
     * Set only after a successful submit. From then on the place-order button goes home, the back
     * key is ignored and the done menu item is shown.
     */
    private boolean orderSent;
    /**
     * Starts as the ticket passed in the Intent and is replaced by the ticket the server returns
     * on a successful submit. Price labels are computed from this field, not from the user's
     * stored ticket.
     */
    private Ticket currentTicket;
    private POSMenu posMenu;
    private Double totalPrice;
    private Double subTotalPrice;
    private Double salesTaxPrice;
    private ProgressDialog progressDialog;
    /**
     * Filled from the tip text box in dollars by resetPriceLabels. The percent buttons briefly
     * store cents here before the text box overwrites it. Example: 2.15 means a tip of 215 cents.
     */
    private Double tipAmount;
    /**
     * Filled only when the server answers a submit with a client error. onPostExecute shows its
     * message if it is not empty.
     */
    private com.jalriren.tableup.models.Error errorMessage;
    private TextView bufferLabel;
    private TextView restaurantName;
    private TextView acknowledgeLabel;
    private TextView addressLabel;
    private TextView totalValueLabel;
    private TextView tipLabel;
    private Button placeOrderButton;
    private LinearLayout tipLayout;
    private EditText tipEditText;

    private TextView subtotalValueLabel;
    private TextView taxValueLabel;
    private SelectedPaymentListAdapter selectedPaymentListAdapter;
    private ListView selectedPaymentListView;
    /**
     * The one card shown in the payment row and whose token is sent with card orders; it may be
     * null when the user has no saved cards.
     */
    private UserCreditCard selectedUserCreditCard;
    private RadioGroup radioTipGroup;
    /**
     * Null selects the immediate-order paths and the estimated wait text; a value selects the
     * scheduled takeout endpoint and a formatted date label.
     */
    private Date takeoutDate;
    /**
     * True once the payment picker reports a user choice, so a later card refresh does not replace
     * that choice with the first saved card.
     */
    private boolean cardChanged;
    /**
     * Chooses between the cash and card submit paths and hides the tip inputs in onResume when
     * true.
     */
    private boolean cashSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_order);
        this.cardChanged = false;
        this.orderSent = false;
        this.context = this;


        // pull the data out of the bundle
        Intent intent = getIntent();
        // These casts assume the caller put objects of exactly these types under these keys; a
        // missing key yields null.
        this.restaurant = (Restaurant) intent.getSerializableExtra("restaurant");
        this.posMenu = (POSMenu) intent.getSerializableExtra("posMenu");
        this.currentTicket = (Ticket) intent.getSerializableExtra("currentTicket");
        this.takeoutDate = (Date) intent.getSerializableExtra("takeoutDate");
        this.tipLayout = (LinearLayout) findViewById(R.id.tipLayout);

        this.restaurantName = (TextView) findViewById(R.id.restaurantName);
        this.acknowledgeLabel = (TextView) findViewById(R.id.acknowledgeLabel);
        this.selectedPaymentListView = (ListView) findViewById(R.id.selectedPaymentListView);
        this.addressLabel = (TextView) findViewById(R.id.addressLabel);
        this.bufferLabel = (TextView) findViewById(R.id.bufferLabel);
        this.tipLabel = (TextView) findViewById(R.id.tipLabel);
        this.placeOrderButton = (Button) findViewById(R.id.placeOrderButton);
        this.subtotalValueLabel = (TextView) findViewById(R.id.subtotalValueLabel);
        this.taxValueLabel = (TextView) findViewById(R.id.taxValueLabel);
        this.totalValueLabel = (TextView) findViewById(R.id.totalValueLabel);
        this.tipEditText = (EditText) findViewById(R.id.tipEditText);
        this.radioTipGroup = (RadioGroup) findViewById(R.id.radioTipGroup);

        // No preset tip is selected at first, so the tip starts as whatever the text box holds,
        // normally nothing.
        this.radioTipGroup.clearCheck();

        // A null flag is treated like false, so the tip section stays visible unless the menu
        // explicitly asks to hide it.
        if ((this.posMenu.getHideTipLine() != null) && (this.posMenu.getHideTipLine())) {
            this.tipLayout.setVisibility(View.GONE);
        }

        // Every keystroke in the tip box recomputes the totals, so the shown total always follows
        // the typed tip.
        this.tipEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                resetPriceLabels();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        this.restaurantName.setText(this.restaurant.getName());
        this.addressLabel.setText(this.restaurant.getAddress1());
        // This first label is replaced in resetPriceLabels by updateLabels, which shows the
        // scheduled date instead when there is one.
        this.bufferLabel.setText(createBufferTimeString());
        this.acknowledgeLabel.setVisibility(View.INVISIBLE);

        // A menu that takes cash but no cards starts in cash mode, because no card could be
        // chosen.
        if ((this.posMenu != null) && (!this.posMenu.getAllowCreditcards() && this.posMenu.getAllowCash())){
            this.cashSelected = true;
        }


        // Must run before the radio listener reads subTotalPrice and salesTaxPrice, which stay
        // null until this call fills them.
        resetPriceLabels();

        // Each preset works on cents and writes dollars into the text box. Writing the box fires
        // the TextWatcher, which parses the dollars back into tipAmount. Example: subtotal 2000
        // and tax 150 at ten percent gives 215 cents, the box reads "2.15", and the total becomes
        // 2365 cents, shown as $23.65.
        this.radioTipGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.tenPercentTip) {
                    tipAmount = 0.10 * (subTotalPrice + salesTaxPrice);
                    tipEditText.setText(String.format(Locale.US, "%.2f", tipAmount / 100));
                } else if (i == R.id.fifteeenPercentTip) {
                    tipAmount = 0.15 * (subTotalPrice + salesTaxPrice);
                    tipEditText.setText(String.format(Locale.US, "%.2f", tipAmount / 100));
                } else if (i == R.id.twentyPercentTip) {
                    tipAmount = 0.20 * (subTotalPrice + salesTaxPrice);
                    tipEditText.setText(String.format(Locale.US, "%.2f", tipAmount / 100));
                }

                resetPriceLabels();
            }
        });


        // The payment row always holds exactly one entry, the selected card, which may be null.
        final List<UserCreditCard> userCreditCards = new ArrayList<UserCreditCard>();
        // The card refresh runs in the background. Until it returns, the row shows the first card
        // cached on the user from an earlier load.
        new getCreditCardsForUser().execute();

        if ((User.getCurrentUser(this.context).getUserCreditCards() != null) && (User.getCurrentUser(this.context).getUserCreditCards().size() > 0)) {
            this.selectedUserCreditCard = User.getCurrentUser(this.context).getUserCreditCards().get(0);
        } else {
            this.selectedUserCreditCard = null;
        }

        userCreditCards.add(this.selectedUserCreditCard);

        // cashSelected is passed so the adapter can draw the row for cash rather than a card.
        this.selectedPaymentListAdapter = new SelectedPaymentListAdapter(this,
                R.layout.selected_payment_list_item, this.posMenu, userCreditCards, this.cashSelected);
        this.selectedPaymentListView.setAdapter(this.selectedPaymentListAdapter);

        // Tapping the payment row opens the picker with the current choice. Request code 1 is what
        // onActivityResult checks for.
        selectedPaymentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, PaymentMethodsActivity.class);
                intent.putExtra("selectedUserCreditCard", ReviewOrderActivity.this.selectedUserCreditCard);
                intent.putExtra("posMenu", ReviewOrderActivity.this.posMenu);
                intent.putExtra("cashSelected", ReviewOrderActivity.this.cashSelected);
                intent.putExtra("restaurant", ReviewOrderActivity.this.restaurant);
                startActivityForResult(intent, 1);
            }
        });

        // With cards allowed but none on file, submitting is blocked. A picker result or a card
        // refresh that finds a card enables it again. A cash-only menu leaves the button enabled.
        if ((this.posMenu.getAllowCreditcards()) && (this.selectedUserCreditCard == null)) {
            this.placeOrderButton.setEnabled(false);
        }

        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a successful order the same button reads DONE and returns to the main
                // screen instead of submitting again.
                if (orderSent) {
                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);

                    // set the new task and clear flags
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                    ReviewOrderActivity.this.finishAffinity();
                } else {
                    // The cart check uses the ticket stored on the current user, not the ticket
                    // passed in the Intent.
                    if ((User.getCurrentUser(ReviewOrderActivity.this.context).getCurrentTicket() != null) && (User.getCurrentUser(ReviewOrderActivity.this.context).getCurrentTicket().getTicketItems().size() > 0)) {
                        new AlertDialog.Builder(ReviewOrderActivity.this.context)
                                .setTitle("Please Confirm Your Order")
                                .setMessage("Are you sure you'd like to submit this takeout order to " + ReviewOrderActivity.this.restaurant.getName() + "?")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The order is sent only after the user confirms; the task
                                        // shows its own progress dialog.
                                        new placeOrderTask().execute();
                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    } else {
                        new AlertDialog.Builder(ReviewOrderActivity.this.context)
                                .setTitle("No items in cart")
                                .setMessage("There are no items in your cart.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                }
            }
        });


    }

    /**
     * On Android, onActivityResult runs before onResume. This rebuild therefore shows a card or
     * cash choice just returned by the picker. It also runs once right after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();

        final List<UserCreditCard> userCreditCards = new ArrayList<UserCreditCard>();
        userCreditCards.add(this.selectedUserCreditCard);

        this.selectedPaymentListAdapter = new SelectedPaymentListAdapter(this,
                R.layout.selected_payment_list_item, this.posMenu, userCreditCards, this.cashSelected);
        this.selectedPaymentListView.setAdapter(this.selectedPaymentListAdapter);
        this.selectedPaymentListAdapter.notifyDataSetChanged();

        // Paying in cash hides the tip inputs and explains that the tip is left at payment time.
        if (this.cashSelected) {
            this.tipEditText.setVisibility(View.GONE);
            this.radioTipGroup.setVisibility(View.GONE);
            this.tipLabel.setText("You can leave a tip when you pay for this order.");
        } else {
            this.tipEditText.setVisibility(View.VISIBLE);
            this.radioTipGroup.setVisibility(View.VISIBLE);
            this.tipLabel.setText("Tip");
        }

    }

    /**
     * Dismissing here keeps a progress dialog from outliving the activity's window if the screen
     * closes mid-submit.
     */
    @Override
    protected void onDestroy() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result from the payment method picker
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Missing extras default to false, so a picker that omits cashSelected switches
                // back to card mode.
                this.cardChanged = data.getBooleanExtra("cardChanged", false);
                this.selectedUserCreditCard = (UserCreditCard) data.getSerializableExtra("selectedUserCreditCard");
                this.cashSelected = data.getBooleanExtra("cashSelected", false);
                // Any OK result enables submitting, even if the returned card is null.
                this.placeOrderButton.setEnabled(true);
            }
        }
    }

    /**
     * Returns the estimated wait for an immediate order. A default range is used unless one of the
     * menu's buffers covers the current moment. Each buffer covers a fifteen-minute window from
     * its start time, inclusive at both ends. When several match, the last one in the list wins.
     */
    public String createBufferTimeString() {
        String bufferTime = "15-25 Minutes";

        Date myDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(myDate);
        // Calendar numbers days from Sunday as 1 to Saturday as 7, so buffer days must use the
        // same numbering to match.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        if (this.posMenu.getPosMenuBuffers().size() > 0) {
            for (POSMenuBuffer posMenuBuffer : this.posMenu.getPosMenuBuffers()) {

                int checkEndHour = 0;
                int checkEndMinute = 0;

                // A start at minute 45 ends at minute 0 of the next hour. Example: a 17:45 buffer
                // covers 17:45 through 18:00.
                if (posMenuBuffer.getStartMinute() == 45) {
                    checkEndHour = posMenuBuffer.getStartHour() + 1;
                    checkEndMinute = 0;
                } else {
                    checkEndHour = posMenuBuffer.getStartHour();
                    checkEndMinute = posMenuBuffer.getStartMinute() + 15;
                }

                // Example: a buffer for today starting at 17:30 with a buffer time of 30 matches
                // at 17:40. The hour is 17 in both bounds, 40 is at least 30 and 40 is at most 45.
                // The result is "25-35 minutes".
                if ((posMenuBuffer.getDayOfWeek() == day) &&
                        (hour >= posMenuBuffer.getStartHour()) &&
                        (hour <= checkEndHour) &&
                        (hour > posMenuBuffer.getStartHour() || minute >= posMenuBuffer.getStartMinute()) &&
                        (hour < checkEndHour || minute <= checkEndMinute)) {
                    bufferTime = (posMenuBuffer.getBufferTime() - 5) + "-" + (posMenuBuffer.getBufferTime() + 5) + " minutes";
                }
            }
        }
        return bufferTime;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_review_order, menu);

        // The done item stays hidden, presumably by the menu layout, until an order has been sent.
        MenuItem myItem = menu.findItem(R.id.action_done);
        if (this.orderSent) {
            myItem.setVisible(true);
        }

        return true;
    }

    /**
     * Runs each time the menu is prepared, so it can show the done item once orderSent becomes
     * true.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem myItem = menu.findItem(R.id.action_done);
        if (this.orderSent) {
            myItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Once sent, the back key does nothing, leaving the DONE button as the only way out.
     */
    @Override
    public void onBackPressed() {
        if (!this.orderSent) {
            super.onBackPressed();
        }
    }

    /**
     * A scheduled order shows the full weekday name, abbreviated month, day and year, then "at"
     * and a 12-hour time, using the device's default locale. Otherwise the estimated wait range is
     * shown.
     */
    void updateLabels() {
        if (this.takeoutDate != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MMM d, yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
            String bufferLabel = dateFormat.format(this.takeoutDate) + " at " + timeFormat.format(this.takeoutDate);
            this.bufferLabel.setText(bufferLabel);
        } else {
            this.bufferLabel.setText(createBufferTimeString());
        }
    }

    /**
     * Recomputes all amounts from currentTicket and the tip box, and is called after every tip
     * edit, preset choice and successful submit. With no ticket the subtotal and tax become zero
     * and the labels are left as they were.
     */
    public void resetPriceLabels() {

        updateLabels();

        if (this.currentTicket != null) {
            // A missing subtotal or tax counts as zero cents.
            this.subTotalPrice = (this.currentTicket.getSubTotal() != null) ? this.currentTicket.getSubTotal().doubleValue() : 0;
            this.salesTaxPrice = (this.currentTicket.getTax() != null) ? this.currentTicket.getTax().doubleValue() : 0;

            if (this.salesTaxPrice == null) {
                this.salesTaxPrice = new Double(0);
            }

            totalPrice = new Double(0);

            tipAmount = new Double(0.0);

            // An empty box leaves the tip at zero. Text that does not parse is skipped by the
            // catch below, so the tip is also zero then.
            if (tipEditText.getText().toString().length() > 0) {
                try {
                    tipAmount = Double.parseDouble(this.tipEditText.getText().toString());
                } catch (NumberFormatException e) {
                    // a tip still being typed, such as ".", counts as none
                }
            }

            // Currency output is always US dollars whatever the device locale, matching the
            // cents-over-100 conversion.
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);

            String subTotalPriceString = format.format(this.subTotalPrice / 100);
            if (this.subtotalValueLabel != null) {
                this.subtotalValueLabel.setText(subTotalPriceString);
            }

            if (this.salesTaxPrice != null) {
                String salesTaxString = format.format(this.salesTaxPrice / 100);
                if (this.taxValueLabel != null) {
                    this.taxValueLabel.setText(salesTaxString);
                }
            }

            // The tip is in dollars, so it is scaled to cents before adding. Example: 2000 + 150 +
            // 2.15 × 100 gives 2365 cents.
            totalPrice = this.subTotalPrice + this.salesTaxPrice + (this.tipAmount * 100);

            String totalPriceString = format.format(this.totalPrice / 100);
            if (this.totalValueLabel != null) {
                this.totalValueLabel.setText(totalPriceString);
            }
        } else {
            // Zeros keep the percent buttons from working on null values when there is no ticket.
            this.subTotalPrice = new Double(0);
            this.salesTaxPrice = new Double(0);
        }
    }

    /**
     * Submits the order on a background thread and reports success to the UI thread. It takes one
     * of three paths: scheduled takeout, immediate cash, or immediate card. True means the server
     * returned a ticket, which replaces currentTicket.
     */
    public class placeOrderTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            ResponseEntity<TicketWrapper> response = null;

            // A scheduled order uses one endpoint for both payment kinds, sending either the cash
            // flag or the card token.
            if (ReviewOrderActivity.this.takeoutDate != null) {
                String url = ReviewOrderActivity.this.getString(R.string.api_url_base) + ReviewOrderActivity.this.getString(R.string.api_url_prefix) + "ticketMobileAPI/placeTakeOutLater/";
                RestTemplate restTemplate = new RestTemplate();
                UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
                if (cashSelected) {
                    builder.queryParam("cashTicket", "true");
                } else {
                    builder.queryParam("token", ReviewOrderActivity.this.selectedUserCreditCard.getToken());
                }
                builder.queryParam("ticketId", ReviewOrderActivity.this.currentTicket.getTicketId());
                // ticketTotal comes from the ticket itself, not from the total shown on screen,
                // and the tip is sent on its own.
                builder.queryParam("ticketTotal", ReviewOrderActivity.this.currentTicket.getTotal());
                // The tip goes out in whole cents. Example: 2.15 dollars becomes 215.
                builder.queryParam("tip", Math.round(ReviewOrderActivity.this.tipAmount * 100));
                // The pattern's Z prints the offset, so after switching to UTC the time is sent
                // with an offset of +0000 whatever the device zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                builder.queryParam("takeOutDate", sdf.format(ReviewOrderActivity.this.takeoutDate));

                // Adds the Jackson converter so the JSON reply can be read into TicketWrapper.
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                HttpHeaders requestHeaders = new HttpHeaders();
                // This path sends all its data in the query string, so the POST carries empty
                // headers and no body.
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

                try {
                    Log.i("Dana", "Inside calling URL is -- " + url);
                    response = restTemplate.exchange(builder.build().toUriString(), HttpMethod.POST, requestEntity, TicketWrapper.class);
                } catch (HttpClientErrorException httpClientErrorException) {
                    ReviewOrderActivity.this.errorMessage = new com.jalriren.tableup.models.Error();
                    String errorBody = httpClientErrorException.getResponseBodyAsString();
                    ObjectMapper mapper = new ObjectMapper();
                    try {
                        JsonNode rootNode = mapper.readTree(errorBody);
                        String errorMessage = rootNode.path("error").path("message").asText();
                        if ((errorMessage != null) && (errorMessage.length() > 0)) {
                            ReviewOrderActivity.this.errorMessage.setMessage(errorMessage);
                        } else {
                            ReviewOrderActivity.this.errorMessage.setMessage("Sorry there was an issue.  Please call the restaurant to place your order.");
                        }
                    } catch (Exception ex) {
                        return false;
                    }

                    return false;
                } catch (Exception ex) {
                    Log.i("Dana ex", ex.getMessage());
                    return false;
                }

                // Success needs a reply whose wrapper holds a ticket; any other reply fails
                // without an error message.
                if (response != null) {
                    ReviewOrderActivity.this.currentTicket = response.getBody().getTicket();
                    if (ReviewOrderActivity.this.currentTicket != null) {
                        return true;
                    } else {
                        return  false;
                    }
                } else {
                    return false;
                }
            } else {

                // Immediate cash orders send the whole ticket as a JSON body instead of query
                // parameters.
                if (cashSelected) {
                    final String url = ReviewOrderActivity.this.getString(R.string.api_url_base) + ReviewOrderActivity.this.getString(R.string.api_url_prefix) + "/ticketMobileAPI/submitCashOrder/";

                    RestTemplate restTemplate = new RestTemplate();
                    final UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);

                    HttpHeaders requestHeaders = new HttpHeaders();
                    // JSON content type lets the Jackson converter write the TicketWrapper body.
                    requestHeaders.setContentType(MediaType.APPLICATION_JSON);

                    // The user's stored ticket is stamped with the user's credentials, id and menu
                    // before sending, so the server sees a ticket tied to this user and menu.
                    User.getCurrentUser(ReviewOrderActivity.this.context).getCurrentTicket().setPassword(User.getCurrentUser(ReviewOrderActivity.this.context).getPassword());
                    User.getCurrentUser(ReviewOrderActivity.this.context).getCurrentTicket().setUserId(User.getCurrentUser(ReviewOrderActivity.this.context).getUserId());

                    User.getCurrentUser(ReviewOrderActivity.this.context).getCurrentTicket().setMenuId(posMenu.getPosMenuId());
                    // A reward discount is attached only when the menu has one active.
                    if (posMenu.getActiveRewardDiscount() != null) {
                        User.getCurrentUser(ReviewOrderActivity.this.context).getCurrentTicket().setPosDiscountId(posMenu.getActiveRewardDiscount().getPosDiscount().getResourceId());
                    }
                    User.getCurrentUser(ReviewOrderActivity.this.context).getCurrentTicket().setMenuId(posMenu.getPosMenuId());

                    TicketWrapper ticketWrapper = new TicketWrapper();
                    Ticket myTicket = User.getCurrentUser(ReviewOrderActivity.this.context).getCurrentTicket();
                    ticketWrapper.setTicket(myTicket);
                    // This flag marks the wrapped ticket as a cash order.
                    ticketWrapper.setCashTicket("true");

                    HttpEntity<?> requestEntity = null;

                    if (myTicket != null) {
                        // With no stored ticket the entity stays null, and the POST goes out with
                        // neither body nor headers.
                        requestEntity = new HttpEntity<Object>(ticketWrapper, requestHeaders);
                    }

                    restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                    try {
                        response = restTemplate.exchange(builder.build().toUriString(), HttpMethod.POST, requestEntity, TicketWrapper.class);
                    } catch (HttpClientErrorException httpClientErrorException) {
                        ReviewOrderActivity.this.errorMessage = new com.jalriren.tableup.models.Error();
                        String errorBody = httpClientErrorException.getResponseBodyAsString();
                        ObjectMapper mapper = new ObjectMapper();
                        try {
                            JsonNode rootNode = mapper.readTree(errorBody);
                            String errorMessage = rootNode.path("error").path("message").asText();
                            if ((errorMessage != null) && (errorMessage.length() > 0)) {
                                ReviewOrderActivity.this.errorMessage.setMessage(errorMessage);
                            } else {
                                ReviewOrderActivity.this.errorMessage.setMessage("Sorry there was an issue.  Please call the restaurant to place your order.");
                            }
                        } catch (Exception ex) {
                            return false;
                        }

                        return false;
                    } catch (Exception ex) {
                        Log.i("Dana ex", ex.getMessage());
                        return false;
                    }

                    // As with the other paths, only a reply that holds a ticket counts as success.
                    if (response != null) {
                        ReviewOrderActivity.this.currentTicket = response.getBody().getTicket();
                        if (ReviewOrderActivity.this.currentTicket != null) {
                            return true;
                        } else {
                            return  false;
                        }
                    } else {
                        return false;
                    }
                } else {

                    // Immediate card orders post to one of two endpoints, chosen by the
                    // restaurant's payment type string; a null or other value uses the general
                    // tokenized endpoint.
                    String url = "";
                    String merchantPaymentType = ReviewOrderActivity.this.restaurant.getCreditCardPaymentType();
                    if ((merchantPaymentType != null) && (merchantPaymentType.equals("SPREEDLYMERCHANT"))) {
                        url = ReviewOrderActivity.this.getString(R.string.api_url_base) + ReviewOrderActivity.this.getString(R.string.api_url_prefix) + "ticketMobileAPI/submitTokenizedSpreedlyMerchantPaymentForTicket/";
                    } else {
                        url = ReviewOrderActivity.this.getString(R.string.api_url_base) + ReviewOrderActivity.this.getString(R.string.api_url_prefix) + "ticketMobileAPI/submitTokenizedPaymentForTicket/";
                    }
                    RestTemplate restTemplate = new RestTemplate();
                    UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
                    // This path needs a non-null selected card and ticket, as both are read
                    // directly here.
                    builder.queryParam("ticketId", ReviewOrderActivity.this.currentTicket.getTicketId());
                    builder.queryParam("token", ReviewOrderActivity.this.selectedUserCreditCard.getToken());
                    builder.queryParam("tip", Math.round(ReviewOrderActivity.this.tipAmount * 100));
                    builder.queryParam("ticketTotal", ReviewOrderActivity.this.currentTicket.getTotal());

                    restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                    HttpHeaders requestHeaders = new HttpHeaders();
                    HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

                    try {
                        Log.i("Dana", "Inside calling URL is -- " + url);
                        response = restTemplate.exchange(builder.build().toUriString(), HttpMethod.POST, requestEntity, TicketWrapper.class);

                    } catch (HttpClientErrorException httpClientErrorException) {
                        ReviewOrderActivity.this.errorMessage = new com.jalriren.tableup.models.Error();
                        String errorBody = httpClientErrorException.getResponseBodyAsString();
                        ObjectMapper mapper = new ObjectMapper();
                        try {
                            JsonNode rootNode = mapper.readTree(errorBody);
                            String errorMessage = rootNode.path("error").path("message").asText();
                            if ((errorMessage != null) && (errorMessage.length() > 0)) {
                                ReviewOrderActivity.this.errorMessage.setMessage(errorMessage);
                            } else {
                                ReviewOrderActivity.this.errorMessage.setMessage("Sorry there was an issue.  Please call the restaurant to place your order.");
                            }
                        } catch (Exception ex) {
                            return false;
                        }

                        return false;
                    } catch (Exception ex) {
                        Log.i("Dana ex", ex.getMessage());
                        return false;
                    }

                    if (response != null) {
                        ReviewOrderActivity.this.currentTicket = response.getBody().getTicket();
                        if (ReviewOrderActivity.this.currentTicket != null) {
                            return true;
                        } else {
                            return  false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }

        /**
         * Shows a progress dialog while the order is sent. onPostExecute and onDestroy dismiss it.
         */
        @Override
        protected void onPreExecute() {
            ReviewOrderActivity.this.progressDialog = new ProgressDialog(ReviewOrderActivity.this.context);
            ReviewOrderActivity.this.progressDialog.setMessage("submitting your order...");
            if (ReviewOrderActivity.this.progressDialog != null) {
                ReviewOrderActivity.this.progressDialog.show();
            }
        }


        /**
         * Runs on the UI thread after the submit finishes.
         */
        @Override
        protected void onPostExecute(final Boolean success) {

            if (ReviewOrderActivity.this.progressDialog != null) {
                ReviewOrderActivity.this.progressDialog.dismiss();
            }

            // On success the screen becomes a receipt: the acknowledgement shows, the button
            // becomes DONE and orderSent locks the back key.
            if (success) {
                ReviewOrderActivity.this.acknowledgeLabel.setVisibility(View.VISIBLE);
                ReviewOrderActivity.this.placeOrderButton.setText("DONE");
                // A ticket tied to a table gets a pay-at-table message; any other ticket gets an
                // email confirmation to the username. The check reads the user's ticket before it
                // is replaced below.
                if ((User.getCurrentUser(ReviewOrderActivity.this.context).getCurrentTicket().getPosTableResourceId() != null) && (User.getCurrentUser(ReviewOrderActivity.this.context).getCurrentTicket().getPosTableResourceId().length() > 0)) {
                    ReviewOrderActivity.this.acknowledgeLabel.setText("Order Successfully Sent\nSomeone will be over to collect payment.");
                } else {
                    ReviewOrderActivity.this.acknowledgeLabel.setText("Order Successfully Sent\nYou will receive a confirmation email to " + User.getCurrentUser(ReviewOrderActivity.this.context).getUsername());
                }
                ReviewOrderActivity.this.acknowledgeLabel.setBackgroundColor(Color.rgb(120, 169, 66));
                ReviewOrderActivity.this.acknowledgeLabel.setGravity(Gravity.CENTER_HORIZONTAL);
                ReviewOrderActivity.this.acknowledgeLabel.setTextColor(Color.WHITE);
                ReviewOrderActivity.this.acknowledgeLabel.setTextSize(20.0f);
                // Clearing the tip keeps the recomputed total from adding the old tip again.
                // resetPriceLabels still rereads the tip box, though.
                ReviewOrderActivity.this.tipAmount = 0.0;
                ReviewOrderActivity.this.orderSent = true;
                // The user gets a fresh empty ticket for this restaurant, so later carts start
                // from nothing.
                User.getCurrentUser(ReviewOrderActivity.this.context).setCurrentTicket(new Ticket(restaurant.getRestaurantId(), User.getCurrentUser(ReviewOrderActivity.this.context).getUserId(), User.getCurrentUser(ReviewOrderActivity.this.context).getPassword()));
                // Recomputes the labels from the ticket the server returned, which doInBackground
                // stored in currentTicket.
                resetPriceLabels();
            } else if (!ReviewOrderActivity.this.isDestroyed()) {
                // a screen destroyed meanwhile has no window left for the alert
                if ((ReviewOrderActivity.this.errorMessage != null) && (!TextUtils.isEmpty(ReviewOrderActivity.this.errorMessage.getMessage()))) {

                    // Shows the server's message when the error response held one.
                    new AlertDialog.Builder(ReviewOrderActivity.this.context)
                            .setTitle("There was a problem")
                            .setMessage(ReviewOrderActivity.this.errorMessage.getMessage())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                } else {
                    // Used for network failures, replies without a ticket, and errors whose body
                    // had no readable message.
                    new AlertDialog.Builder(ReviewOrderActivity.this.context)
                            .setTitle("There was a problem")
                            .setMessage("Something went wrong while placing your order.  Please try again.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        }
    }

    /**
     * Fetches the user's saved cards in the background. On success it stores them on the user and
     * refreshes the one-card payment row in place.
     */
    public class getCreditCardsForUser extends AsyncTask<Void, Void, Boolean> {

        /**
         * Written on the background thread and read in onPostExecute after the work finishes.
         */
        private List<UserCreditCard> userCreditCards;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final String url = ReviewOrderActivity.this.context.getString(R.string.api_url_base) + ReviewOrderActivity.this.context.getString(R.string.api_url_prefix) + "/userMobileAPI/getCreditCardsForUser";
            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            // The user id is sent as a query parameter; a user with no id fails here and is caught
            // as a failed fetch.
            builder.queryParam("userId", User.getCurrentUser(ReviewOrderActivity.this.context).getUserId().toString());
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

            try {
                Log.i("Dana", "get cards -- Inside calling URL is -- " + builder.build().toUriString());
                // The wrapper is read with the Jackson converter added above. Any exception,
                // including a network failure, counts as a failed fetch.
                UserCreditCardsWrapper userCreditCardsWrapper = restTemplate.getForObject(builder.build().toUriString(), UserCreditCardsWrapper.class);
                if (userCreditCardsWrapper != null) {
                    this.userCreditCards = userCreditCardsWrapper.getUserCreditCards();
                } else {
                    return false;
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return false;
            }

            return true;
        }

        /**
         * Runs on the UI thread. The adapter already exists by then because onCreate and onResume
         * set it.
         */
        @Override
        protected void onPostExecute(final Boolean success) {

            if (success) {
                // Caches the cards on the user so the next screen start can show one before its
                // own fetch returns.
                User.getCurrentUser(ReviewOrderActivity.this.context).setUserCreditCards(this.userCreditCards);

                final List<UserCreditCard> myUserCreditCards = new ArrayList<UserCreditCard>();
                // Without a user choice the first card is selected, or none when the list is empty
                // or null.
                if (ReviewOrderActivity.this.cardChanged) {
                    // a card that the user has already picked stays selected
                } else if ((User.getCurrentUser(ReviewOrderActivity.this.context).getUserCreditCards() != null) && (User.getCurrentUser(ReviewOrderActivity.this.context).getUserCreditCards().size() > 0)) {
                    ReviewOrderActivity.this.selectedUserCreditCard = User.getCurrentUser(ReviewOrderActivity.this.context).getUserCreditCards().get(0);
                } else {
                    ReviewOrderActivity.this.selectedUserCreditCard = null;
                }
                // Submitting is only enabled here, never disabled, so an empty list leaves the
                // button as onCreate set it.
                if (ReviewOrderActivity.this.selectedUserCreditCard != null) {
                    ReviewOrderActivity.this.placeOrderButton.setEnabled(true);
                }

                // The list may hold a single null entry when no card is selected.
                myUserCreditCards.add(ReviewOrderActivity.this.selectedUserCreditCard);

                // Updating the existing adapter keeps the payment row in step with the current
                // selection without replacing the adapter.
                ReviewOrderActivity.this.selectedPaymentListAdapter.clear();
                ReviewOrderActivity.this.selectedPaymentListAdapter.addAll(myUserCreditCards);
                ReviewOrderActivity.this.selectedPaymentListAdapter.notifyDataSetChanged();
            } else if (!ReviewOrderActivity.this.isDestroyed()) {
                // The alert is shown only while the activity exists, since a destroyed screen has
                // no window for it.
                new AlertDialog.Builder(ReviewOrderActivity.this.context)
                        .setTitle("There was a problem")
                        .setMessage("Something went wrong.  Please try again.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
    }
}
