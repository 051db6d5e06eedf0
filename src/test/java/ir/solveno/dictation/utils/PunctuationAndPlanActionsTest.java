package ir.solveno.dictation.utils;

import ir.solveno.dictation.database.DefaultPlan;
import ir.solveno.dictation.database.Plan;
import ir.solveno.dictation.database.PunctuationMark;
import ir.solveno.dictation.exceptions.AlreadyExistException;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.NotExistException;
import ir.solveno.dictation.exceptions.SuccessException;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The punctuation and plan screens' jobs through DoActions and UserInfo, against the backend
 * stand-in; each test signs up its own user.
 */
class PunctuationAndPlanActionsTest {

    private static DoActions doActions;
    private static UserInfo userInfo;

    @BeforeAll
    static void start() {
        StandInBackend.server();
        doActions = DoActions.getInstance();
        userInfo = UserInfo.getInstance();
    }

    @BeforeEach
    void signUp() throws Exception {
        StandInBackend.signUpNewUser();
    }

    /** The markers PunctuationsProcessing leaves around a replacement. */
    private static String plain(String text) {
        return text.replace("\u0239", "").replace("\u0277", "").replace('\u0238', ' ');
    }

    /**
     * PunctuationController's create, edit and delete; dictation text goes through the processor.
     */
    @Test
    void userMarksReachTheProcessor() throws Exception {
        PunctuationsProcessing processing = PunctuationsProcessing.getInstance();
        PunctuationMark mark = doActions.createPunctuationMark("ستاره دار", "*");
        assertEquals("الف*", plain(processing.apply("الف ستاره دار")));
        assertThrows(AlreadyExistException.class, () -> doActions.createPunctuationMark("ستاره دار", "#"));

        doActions.editPunctuationMark("نشان ستاره", "*", mark.getId());
        assertEquals("الف ستاره دار", processing.apply("الف ستاره دار"));
        assertEquals("الف*", plain(processing.apply("الف نشان ستاره")));

        assertThrows(SuccessException.class, () -> doActions.deletePunctuationMark(mark.getId()));
        assertEquals("الف نشان ستاره", processing.apply("الف نشان ستاره"));
        assertNull(PunctuationMark.get(mark.getId()));
        assertThrows(NotExistException.class, () -> doActions.deletePunctuationMark(mark.getId()));
        assertThrows(NotExistException.class, () -> doActions.editPunctuationMark("نشان", "!", mark.getId()));
    }

    /**
     * A new user has the free basic plan only, so no golden plan; BuyPlanController's purchase
     * opens a payment page that never pays, and the plans stay as they were.
     */
    @Test
    void freePlanOnlyAndBuyingLeavesItUnpaid() throws Exception {
        userInfo.setHaveGoldenPlan(true);
        List<Plan> plans = doActions.getUserPlans();
        assertEquals(1, plans.size());
        assertEquals("basic", plans.get(0).getPlan_speciality());
        assertFalse(userInfo.isHaveGoldenPlan());

        List<DefaultPlan> onSale = doActions.getDefaultPlans();
        DefaultPlan golden = onSale.stream().filter(p -> p.isIs_active() && p.isIs_buyable()).findFirst().orElseThrow();
        DefaultPlan basic = onSale.stream().filter(p -> p.getSpeciality().equals("basic")).findFirst().orElseThrow();
        String url = doActions.buyPaidPlan(golden.getId());
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("پرداخت نشده"));

        userInfo.syncPlans();
        assertEquals(1, Plan.getAll(userInfo.getUser_id()).size());
        assertFalse(userInfo.isHaveGoldenPlan());
        assertThrows(GeneralException.class, () -> doActions.buyPaidPlan(basic.getId()));
    }
}
