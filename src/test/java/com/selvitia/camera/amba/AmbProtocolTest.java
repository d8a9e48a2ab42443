/*
 * Checks how AmbProtocol parses JSON replies and in what order RequestQueue runs its steps. The
 * parsing test passes reply strings in directly. The queue tests send commands to an
 * AmbaCameraStub over a temporary folder and record each step in steps, which the main looper
 * fills as replies arrive. tearDown releases the protocol after every test.
 */
package com.selvitia.camera.amba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvitia.camera.Await;
import com.selvitia.camera.core.SJCamResponse;

import camstub.AmbaCameraStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmbProtocolTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final AmbProtocol protocol = new AmbProtocol();
    private final List<String> steps = new ArrayList<>();

    @After
    public void tearDown() {
        protocol.release();
    }

    @Test
    public void parsesDeviceInfoValuesAndOptions() {
        AmbaDevModel dev = protocol.parseDevModelForSourceData(
                "{\"rval\":0,\"msg_id\":11,\"model\":\"SJCAMSJ8PRO\",\"chip\":\"A12S\",\"fw_ver\":\"2.1\"}");
        assertEquals("SJCAMSJ8PRO", dev.model);
        assertEquals("2.1", dev.fwVersion);
        // Chip A12S sets isAmba12, while A7LS leaves it false, even though that reply has no rval.
        assertTrue(dev.isAmba12);
        assertFalse(protocol.parseDevModelForSourceData("{\"msg_id\":11,\"model\":\"X\",\"chip\":\"A7LS\"}").isAmba12);
        // A reply with msg_id 1 is not device info, so parsing gives null.
        assertNull(protocol.parseDevModelForSourceData("{\"rval\":0,\"msg_id\":1,\"param\":\"normal_record\"}"));
        // A param list of one-entry objects is merged into one map, and values keep their spaces.
        assertEquals("{a=1, b=x y}", String.valueOf(protocol.parseParamsValue(
                "{\"rval\":0,\"msg_id\":3,\"param\":[{\"a\":\"1\"},{\"b\":\"x y\"}]}")));
        // A reply with a negative rval and no param gives null, not an empty map.
        assertNull(protocol.parseParamsValue("{\"rval\":-4,\"msg_id\":3}"));
        assertEquals(Arrays.asList("on", "off"), protocol.parseOptions(
                "{\"rval\":0,\"msg_id\":9,\"param\":\"audio\",\"options\":[\"on\",\"off\"]}"));
        assertNull(protocol.parseOptions("{\"rval\":-14,\"msg_id\":9,\"param\":\"audio\"}"));
    }

    private RequestQueue.Callback step(final String name, final boolean done) {
        return new RequestQueue.Callback() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                // Records the step's name plus the reply's command, or the bare name when the
                // reply is null.
                steps.add(name + (response == null ? "" : response.getCmd()));
                // doneTask skips to the last step and hands it this reply. That is why step c
                // never runs and step d records b's command: a11, b1, d1.
                if (done) doneTask(response);
                else nextTask();
            }

            @Override
            public void onResponseError() {
                // An error only records the name with "!" and starts no further step, so the queue
                // stops here.
                steps.add(name + "!");
            }
        };
    }

    @Test
    public void queueRunsInOrderAndJumpsToTheLastStep() throws Exception {
        AmbaCameraStub stub = new AmbaCameraStub(dir.getRoot(), "SJCAMSJ8PRO", true);
        stub.start();
        try {
            // excute() sends the first command, and each step's callback then decides what runs
            // next.
            new RequestQueue(protocol)
                    .addNext(AmbCommand.build().setMsgId(11), step("a", false))
                    .addNext(AmbCommand.build().setMsgId(1).setType("camera_mode"), step("b", true))
                    .addNext(AmbCommand.build().setMsgId(515), step("c", false))
                    .addNext(null, step("d", false))
                    .excute();
            Await.until(() -> steps.size() == 3);
            assertEquals(Arrays.asList("a11", "b1", "d1"), steps);
        } finally {
            stub.stop();
        }
    }

    @Test
    public void noConnectionFailsTheStepAndStopsTheQueue() {
        // No stub is started, so the first command cannot connect and its step reports an error.
        new RequestQueue(protocol)
                .addNext(AmbCommand.build().setMsgId(11), step("a", false))
                .addNext(null, step("b", false))
                .excute();
        Await.until(() -> !steps.isEmpty());
        // Runs the looper a further 100 ms, delayed messages included, so any step that ran late
        // would show up in steps.
        Await.idleFor(100);
        assertEquals(Arrays.asList("a!"), steps);
    }
}
