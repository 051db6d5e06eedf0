package ir.solveno.dictation.utils;

import ir.solveno.dictation.FxThread;
import ir.solveno.dictation.database.DefaultPlan;
import ir.solveno.dictation.database.Plan;
import ir.solveno.dictation.database.PunctuationMark;
import ir.solveno.dictation.exceptions.AlreadyExistException;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.NotExistException;
import ir.solveno.dictation.exceptions.SuccessException;
import ir.solveno.dictation.ui.gauge.RingProgressIndicator;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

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

    /**
     * PunctuationController's create, edit and delete; dictation text goes through the Formatter
     * as RecordButtonController sends it.
     */
    @Test
    void userMarksReachTheProcessor() throws Exception {
        PunctuationMark mark = doActions.createPunctuationMark("ستاره دار", "*");
        assertEquals("الف*", punctuated("الف ستاره دار"));
        assertThrows(AlreadyExistException.class, () -> doActions.createPunctuationMark("ستاره دار", "#"));

        doActions.editPunctuationMark("نشان ستاره", "*", mark.getId());
        assertEquals("الف ستاره دار", punctuated("الف ستاره دار"));
        assertEquals("الف*", punctuated("الف نشان ستاره"));

        assertThrows(SuccessException.class, () -> doActions.deletePunctuationMark(mark.getId()));
        assertEquals("الف نشان ستاره", punctuated("الف نشان ستاره"));
        assertNull(PunctuationMark.get(mark.getId()));
        assertThrows(NotExistException.class, () -> doActions.deletePunctuationMark(mark.getId()));
        assertThrows(NotExistException.class, () -> doActions.editPunctuationMark("نشان", "!", mark.getId()));
    }

    /**
     * A plan gauge changed again while it still moves to the earlier value ends at the latest one.
     */
    @Test
    void planGaugeEndsAtTheLatestValue() throws Exception {
        RingProgressIndicator gauge = FxThread.fx(() -> new RingProgressIndicator(100, 270, 28));
        FxThread.onFx(() -> {
            gauge.setProgressForPlan(0.5);
            gauge.setProgressForPlan(0.1);
        });
        Thread.sleep(1500);
        assertEquals(0.1, FxThread.fx(gauge::getProgress), 0.002);
    }

    /**
     * A new user has the free basic plan only; BuyPlanController's purchase opens a payment page
     * that is never paid, so after the next plan sync the user still has no golden plan.
     */
    @Test
    void freePlanOnlyAndBuyingLeavesItUnpaid() throws Exception {
        List<Plan> plans = doActions.getUserPlans();
        assertEquals(1, plans.size());
        assertEquals("basic", plans.get(0).getPlan_speciality());

        List<DefaultPlan> onSale = doActions.getDefaultPlans();
        DefaultPlan golden = onSale.stream().filter(p -> p.isIs_active() && p.isIs_buyable()).findFirst().orElseThrow();
        DefaultPlan basic = onSale.stream().filter(p -> p.getSpeciality().equals("basic")).findFirst().orElseThrow();
        doActions.buyPaidPlan(golden.getId());

        userInfo.setHaveGoldenPlan(true);
        userInfo.syncPlans();
        assertEquals(1, Plan.getAll(userInfo.getUser_id()).size());
        assertFalse(userInfo.isHaveGoldenPlan());
        assertThrows(GeneralException.class, () -> doActions.buyPaidPlan(basic.getId()));
    }

    /**
     * A final result as RecordButtonController formats it, with punctuation on and numbers off.
     */
    private static String punctuated(String text) {
        return Formatter.apply(text, true, false, false, false);
    }
}
