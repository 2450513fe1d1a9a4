/*
 * STAND-IN, not the real server: a small working replacement of the restaurant group's backend
 * that the app calls over HTTP, for tests and for starting the app on this machine. It keeps its
 * data in memory, loaded from a JSON file (stubs/backend-data.json unless another path is given),
 * and does the work of each endpoint that the app calls on that data. The card endpoints stand in
 * for the payment gateway too: they check the token and the total, and move no money.
 */
package backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.RewardRedemption;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.TicketItem;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.UserCreditCard;
import com.jalriren.tableup.models.UserOffer;
import com.jalriren.tableup.models.wrappers.RedemptionWrapper;
import com.jalriren.tableup.models.wrappers.RewardRedemptionWrapper;
import com.jalriren.tableup.models.wrappers.RewardRedemptionWrapperWrapper;
import com.jalriren.tableup.models.wrappers.TicketWrapper;
import com.jalriren.tableup.models.wrappers.UserCreditCardsWrapper;
import com.jalriren.tableup.models.wrappers.UserOffersWrapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestaurantBackendStub {

    /** The port that the app's api_url_base names. */
    public static final int PORT = 18080;
    public static final String SAMPLE_DATA = "stubs/backend-data.json";

    /** What the server holds. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        public Integer restaurantGroupId;
        /** Tax on a cash order's subtotal, such as 0.08. */
        public double taxRate;
        public List<Restaurant> restaurants = new ArrayList<Restaurant>();
        /** Each user with the cards saved for them. */
        public List<User> users = new ArrayList<User>();
        public List<OfferRecord> offers = new ArrayList<OfferRecord>();
        public List<TicketRecord> tickets = new ArrayList<TicketRecord>();
    }

    /** An offer given to one user in one restaurant group. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OfferRecord {
        public Integer userId;
        public Integer restaurantGroupId;
        public boolean redeemed;
        public UserOffer userOffer;
    }

    /** A ticket on the point of sale: an open check by its number, or an order placed here. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TicketRecord {
        public String checkNumber;
        public boolean cash;
        public boolean paid;
        public Integer tip;
        public String takeOutDate;
        public Ticket ticket;
    }

    /** A refusal: its HTTP status and the message sent in {"error":{"message":...}}. */
    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final Data data;
    private HttpServer server;

    public RestaurantBackendStub(String dataPath) throws IOException {
        this.data = mapper.readValue(new File(dataPath), Data.class);
    }

    public Data getData() {
        return this.data;
    }

    public RestaurantBackendStub start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", exchange -> {
            try {
                reply(exchange, 200, handle(exchange));
            } catch (Refusal refusal) {
                reply(exchange, refusal.status, error(refusal.getMessage()));
            } catch (RuntimeException | IOException ex) {
                reply(exchange, 400, error("Bad request: " + ex));
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private Object handle(HttpExchange exchange) throws IOException {
        // a doubled slash reads as one; the endpoint is the last two parts of the path
        String[] parts = exchange.getRequestURI().getPath().replaceAll("/+", "/").split("/");
        String endpoint = parts.length < 2 ? "" : parts[parts.length - 2] + "/" + parts[parts.length - 1];
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());

        switch (endpoint) {
            case "offerMobileAPI/listByUser":
                return listByUser(number(query, "restaurantGroupId"), number(query, "userId"));
            case "restaurantRewardMobileAPI/redeemRewardForUser":
                return redeemRewardForUser(number(query, "rewardId"), number(query, "offerId"), number(query, "userId"));
            case "userMobileAPI/getCreditCardsForUser":
                UserCreditCardsWrapper cardsWrapper = new UserCreditCardsWrapper();
                cardsWrapper.setUserCreditCards(user(number(query, "userId")).getUserCreditCards());
                return cardsWrapper;
            case "ticketMobileAPI/submitCashOrder":
                return submitCashOrder(mapper.readValue(exchange.getRequestBody(), TicketWrapper.class));
            case "ticketMobileAPI/submitTokenizedPaymentForTicket":
            case "ticketMobileAPI/submitTokenizedSpreedlyMerchantPaymentForTicket":
                return pay(query, null);
            case "ticketMobileAPI/placeTakeOutLater":
                return pay(query, query.get("takeOutDate"));
            case "ticketMobileAPI/joinCheck":
                return joinCheck(query.containsKey("restaurantId") ? number(query, "restaurantId") : null, query.get("checkNumber"), number(query, "userId"));
            default:
                throw new Refusal(404, "No such endpoint: " + endpoint);
        }
    }

    private UserOffersWrapper listByUser(int restaurantGroupId, int userId) {
        ArrayList<UserOffer> userOffers = new ArrayList<UserOffer>();
        for (OfferRecord record : data.offers) {
            if (record.userId == userId && record.restaurantGroupId == restaurantGroupId && !record.redeemed) {
                userOffers.add(record.userOffer);
            }
        }
        UserOffersWrapper wrapper = new UserOffersWrapper();
        wrapper.setUserOffers(userOffers);
        return wrapper;
    }

    private RewardRedemptionWrapperWrapper redeemRewardForUser(int rewardId, int offerId, int userId) {
        for (OfferRecord record : data.offers) {
            if (record.userId == userId && record.userOffer.getOffer().getOfferId() == offerId
                    && record.userOffer.getOffer().getReward().getRewardId() == rewardId) {
                RewardRedemptionWrapper wrapper = new RewardRedemptionWrapper();
                if (record.redeemed) {
                    com.jalriren.tableup.models.Error errorMessage = new com.jalriren.tableup.models.Error();
                    errorMessage.setMessage("This offer has already been redeemed.");
                    wrapper.setErrorMessage(errorMessage);
                } else {
                    record.redeemed = true;
                    RewardRedemption redemption = new RewardRedemption();
                    redemption.setRewardId(rewardId);
                    redemption.setOfferId(offerId);
                    redemption.setUserId(userId);
                    redemption.setRedemptionDate(new Date());
                    wrapper.setRewardRedemption(new RedemptionWrapper());
                    wrapper.getRewardRedemption().setRedemption(redemption);
                }
                RewardRedemptionWrapperWrapper wrapperWrapper = new RewardRedemptionWrapperWrapper();
                wrapperWrapper.setRewardRedemptionWrapper(wrapper);
                return wrapperWrapper;
            }
        }
        throw new Refusal(404, "This user has no such offer.");
    }

    private TicketWrapper submitCashOrder(TicketWrapper order) {
        Ticket ticket = order.getTicket();
        if (ticket == null || ticket.getTicketItems() == null || ticket.getTicketItems().isEmpty()) {
            throw new Refusal(422, "There are no items on this order.");
        }
        int subTotal = 0;
        int nextTicketId = 1;
        for (TicketItem item : ticket.getTicketItems()) {
            subTotal += item.getMenuItem().getPrice() * item.getQuantity();
        }
        for (TicketRecord record : data.tickets) {
            nextTicketId = Math.max(nextTicketId, record.ticket.getTicketId() + 1);
        }
        ticket.setTicketId(nextTicketId);
        ticket.setSubTotal(subTotal);
        ticket.setTax((int) Math.round(subTotal * data.taxRate));
        ticket.setTotal(subTotal + ticket.getTax());

        TicketRecord record = new TicketRecord();
        record.cash = true;
        record.ticket = ticket;
        data.tickets.add(record);
        return wrap(ticket);
    }

    /**
     * Pays the stored ticket now (takeOutDate null) or places it for takeout later: in cash when
     * cashTicket is true, else with one of its user's cards by token, for the ticket's own total.
     */
    private TicketWrapper pay(Map<String, String> query, String takeOutDate) {
        TicketRecord record = ticket(number(query, "ticketId"));
        boolean cash = "true".equals(query.get("cashTicket"));
        if (record.paid) {
            throw new Refusal(422, "This ticket has already been paid.");
        }
        if (!cash && !hasCard(record.ticket.getUserId(), query.get("token"))) {
            throw new Refusal(422, "The card could not be charged: it is not on file for this guest.");
        }
        if (number(query, "ticketTotal") != record.ticket.getTotal()) {
            throw new Refusal(422, "The total does not match the ticket's total of " + record.ticket.getTotal() + " cents.");
        }
        record.tip = number(query, "tip");
        record.cash = cash;
        if (takeOutDate != null) {
            record.takeOutDate = takeOutDate;
        } else {
            record.paid = true;
        }
        return wrap(record.ticket);
    }

    /** Joins the open check with that number, at the given restaurant or, with none given, at any. */
    private TicketWrapper joinCheck(Integer restaurantId, String checkNumber, int userId) {
        for (TicketRecord record : data.tickets) {
            if (!record.paid && checkNumber != null && checkNumber.equals(record.checkNumber)
                    && (restaurantId == null || restaurantId.equals(record.ticket.getRestaurantId()))) {
                record.ticket.setUserId(user(userId).getUserId());
                return wrap(record.ticket);
            }
        }
        throw new Refusal(404, "No open check has that number.");
    }

    private boolean hasCard(Integer userId, String token) {
        if (userId == null || token == null) {
            return false;
        }
        for (UserCreditCard card : user(userId).getUserCreditCards()) {
            if (token.equals(card.getToken())) {
                return true;
            }
        }
        return false;
    }

    private User user(int userId) {
        for (User user : data.users) {
            if (user.getUserId() == userId) {
                return user;
            }
        }
        throw new Refusal(404, "No such user.");
    }

    private TicketRecord ticket(int ticketId) {
        for (TicketRecord record : data.tickets) {
            if (record.ticket.getTicketId() == ticketId) {
                return record;
            }
        }
        throw new Refusal(404, "No such ticket.");
    }

    private static TicketWrapper wrap(Ticket ticket) {
        TicketWrapper wrapper = new TicketWrapper();
        wrapper.setTicket(ticket);
        return wrapper;
    }

    private static Object error(String message) {
        return Collections.singletonMap("error", Collections.singletonMap("message", message));
    }

    private static int number(Map<String, String> query, String name) {
        return Integer.parseInt(query.get(name));
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
