/*
 * Serves a fixed catalogue of three plans built in the constructor. The first listing of a user's
 * plans gives that user one basic plan record. Buying only stores an order under a random id and
 * answers a redirect_url to /payment on the Host the request named. That page shows the plan's
 * name and price, and no route changes an order or a user's plans.
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the backend's plans and billing: the plans on sale, each user's plans (a new user
 * gets only the free basic plan) and buying, which answers a redirect_url to a stand-in payment
 * page on this server. That page never completes a payment: orders stay unpaid and no paid plan is
 * ever granted.
 */
public class Plans {

    private static final long BASIC = 1;

    private static class Order {
        final long user;
        final JsonObject plan;

        Order(long user, JsonObject plan) {
            this.user = user;
            this.plan = plan;
        }
    }

    private final transient BackendServer server;
    private final transient Map<Long, JsonObject> catalogue = new LinkedHashMap<>();
    private final Map<Long, List<JsonObject>> userPlans = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    // ids stay unique across restarts of the stand-in, since the client keeps them in its store
    private long nextUserPlanId = System.currentTimeMillis();

    Plans(BackendServer server) {
        this.server = server;
        offer(BASIC, "پایه", "basic", 0, 0, 30 * 60, 0, false);
        offer(2, "طلایی ماهانه", "golden", 1_500_000, 0, 20 * 3600, 30 * 24, true);
        offer(3, "طلایی سالانه", "golden", 15_000_000, 10, 300 * 3600, 365 * 24, true);
        server.route("GET", "/v1/plan/list", r -> {
            user(r);
            return BackendServer.page(new ArrayList<>(catalogue.values()), r);
        });
        server.route("GET", "/v1/user/plan/list", r -> BackendServer.page(new ArrayList<JsonElement>(plansOf(user(r))), r));
        server.route("POST", "/v1/plan/buy", this::buy);
        server.route("GET", "/payment", this::paymentPage);
    }

    private void offer(long id, String name, String speciality, int price, int discount, int quotaSec, int hours, boolean buyable) {
        JsonObject plan = new JsonObject();
        plan.addProperty("id", id);
        plan.addProperty("name", name);
        plan.addProperty("description", "اشتراک " + name);
        plan.addProperty("speciality", speciality);
        plan.addProperty("product_sku", speciality + "-" + id);
        plan.addProperty("price", price);
        plan.addProperty("discount", discount);
        plan.addProperty("in_app_discount", 0);
        plan.addProperty("quota_sec", quotaSec);
        plan.addProperty("expire_at_hours", hours);
        plan.addProperty("capacity", 0);
        plan.addProperty("is_buyable", buyable);
        plan.addProperty("is_active", true);
        plan.addProperty("is_periodic", !buyable);
        catalogue.put(id, plan);
    }

    private long user(Request request) {
        return server.accounts.authenticate(request).id;
    }

    /**
     * The user's plans; the first call gives a new user the free basic plan.
     */
    private List<JsonObject> plansOf(long userId) {
        return userPlans.computeIfAbsent(userId, id -> {
            JsonObject basic = catalogue.get(BASIC);
            String now = Instant.now().toString();
            JsonObject plan = new JsonObject();
            plan.addProperty("id", nextUserPlanId++);
            plan.addProperty("plan", BASIC);
            plan.addProperty("payed_price", 0);
            plan.addProperty("is_expired", false);
            plan.addProperty("start_date", now);
            plan.add("end_date", null);
            plan.addProperty("last_refresh_date", now);
            plan.add("remaining_quota_sec", basic.get("quota_sec"));
            plan.addProperty("is_periodic", true);
            plan.add("plan_quota_sec", basic.get("quota_sec"));
            plan.add("plan_name", basic.get("name"));
            plan.add("plan_speciality", basic.get("speciality"));
            List<JsonObject> plans = new ArrayList<>();
            plans.add(plan);
            return plans;
        });
    }

    private Object buy(Request request) {
        long userId = user(request);
        JsonObject plan = null;
        try {
            plan = catalogue.get(Long.parseLong(String.valueOf(request.body.get("plan_id"))));
        } catch (NumberFormatException ignored) {
        }
        if (plan == null) {
            throw ApiError.notFound();
        }
        if (!plan.get("is_buyable").getAsBoolean()) {
            throw ApiError.badRequest("plan_not_buyable", "این طرح قابل خرید نیست.");
        }
        String order = UUID.randomUUID().toString();
        orders.put(order, new Order(userId, plan));
        JsonObject answer = new JsonObject();
        answer.addProperty("redirect_url", "http://" + request.header("Host") + "/payment?order=" + order);
        return answer;
    }

    /**
     * The stand-in payment gateway: shows the order as unpaid and offers no way to pay.
     */
    private Object paymentPage(Request request) {
        Order order = orders.get(request.query.get("order"));
        if (order == null) {
            throw ApiError.notFound();
        }
        return Reply.html("<!DOCTYPE html><html dir=\"rtl\" lang=\"fa\"><head><meta charset=\"utf-8\"><title>پرداخت</title></head><body>"
                + "<h1>درگاه پرداخت آزمایشی</h1><p>طرح: " + order.plan.get("name").getAsString()
                + "</p><p>مبلغ: " + order.plan.get("price").getAsInt() + " ریال</p>"
                + "<p>وضعیت: پرداخت نشده. این درگاه پرداختی انجام نمی‌دهد.</p></body></html>");
    }
}
