package com.mivovel.self_submit;

import com.mivovel.self_submit.api.ApiEmptyResponse;
import com.mivovel.self_submit.api.ApiErrorResponse;
import com.mivovel.self_submit.api.ApiResponse;
import com.mivovel.self_submit.api.ApiSuccessResponse;
import com.mivovel.self_submit.api.ApiTokenInvalid;
import com.mivovel.self_submit.api.model.EDCResponse;
import com.mivovel.self_submit.api.model.response.CheckQueueScanResponse;

import org.junit.Test;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static com.mivovel.self_submit.utils.DataQueUtilsKt.checkLength;
import static com.mivovel.self_submit.utils.DataQueUtilsKt.validateThaiID;
import static com.mivovel.self_submit.utils.EdcReplyKt.readEdcReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the queue screens rest on: citizen ID check digit, card replies, sorting of answers, and
 * the wrapping of receipt wording.
 */
public class QueueRulesTest {

    @Test
    public void thaiIdCheckDigit() {
        assertTrue(validateThaiID("1100700123455"));
        assertTrue(validateThaiID("1000000000050"));  // 11 - sum % 11 = 10: check digit 0
        assertTrue(validateThaiID("1234567890121"));  // 11 - sum % 11 = 11: check digit 1
        assertFalse(validateThaiID("1100700123454"));
    }

    @Test
    public void cardReplyWithoutDataIsRefused() {
        EDCResponse card = new EDCResponse();
        card.setCitizenID("1100700123455");
        assertFalse(readEdcReply("\u0002\u0000\u001960000000001180ND0\u001c\u0003\u0011", card));
        assertEquals("", card.getCitizenID());
        assertTrue(readEdcReply("\u0006\u0002\u0000\u005060000000001180000\u001cT1\u0000\u00131100700123455\u001cT2\u0000\u0003ABCT3\u0000\u0002DE\u001c\u0003\u0011", card));
        assertEquals("1100700123455", card.getCitizenID());
        assertEquals("ABC", card.getFirstName());
    }

    @Test
    public void answersAreSorted() {
        MediaType json = MediaType.parse("application/json");
        assertEquals(new ApiErrorResponse<>("boom"), ApiResponse.Companion.create(Response.error(500, ResponseBody.create(json, "boom"))));
        okhttp3.Response raw = new okhttp3.Response.Builder().code(204).message("No Content").protocol(Protocol.HTTP_1_1)
                .request(new Request.Builder().url("http://127.0.0.1/").build()).build();
        assertEquals(new ApiEmptyResponse<>(204, "No Content"), ApiResponse.Companion.create(Response.success(null, raw)));
        CheckQueueScanResponse answer = new CheckQueueScanResponse();
        answer.setReturn_code("9001");
        answer.setReturn_message("expired");
        assertEquals(new ApiTokenInvalid<>("9001", "expired"), ApiResponse.Companion.create(Response.success(answer)));
        answer.setReturn_code("2001");
        assertTrue(ApiResponse.Companion.create(Response.success(answer)) instanceof ApiSuccessResponse);
    }

    @Test
    public void receiptWordingWrapsOnlyLinesOver50Characters() {
        String line45 = "a".repeat(45);
        String line60 = "b".repeat(60);
        assertEquals(line45, checkLength(line45));
        assertEquals("b".repeat(50) + "\n   " + "b".repeat(10), checkLength(line60));
        String wrapped = line45 + "\n   " + "b".repeat(50) + "\n   " + "b".repeat(10) + "\n   ";
        assertEquals(wrapped, checkLength(line45 + "\\n" + line60));  // the break as typed in the settings
        assertEquals(wrapped, checkLength(line45 + "\n" + line60));
    }
}
