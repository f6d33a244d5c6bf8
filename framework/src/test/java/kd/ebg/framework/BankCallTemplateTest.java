/*
 * Starts a loopback HTTP server and saves FW_TEST logins and accounts, so that BalanceMethod calls
 * made through EBTestSupport reach FwServices.Balance. Three accounts cover an answered request, a
 * refused one and one whose login points at a port nothing listens on.
 */
package kd.ebg.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

import kd.ebg.aqap.banks.fwtest.FwServices;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.balance.method.BalanceResponse;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceptionEnum;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The service template over a loopback bank: pack, then the connection configFactory shaped, the
 * bank, then parse; a bank's refusal and a bank that cannot be reached come out as service
 * exceptions, the latter marked as a connection failure.
 */
class BankCallTemplateTest {

    /**
     * Shared by all tests: started once in start() and stopped in stop().
     */
    private static HttpServer server;

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the login below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bal", exchange -> {
            // Runs on the server's thread between configFactory and parse, which is why STEPS is a
            // synchronized list.
            FwServices.STEPS.add("server");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String accNo = body.substring("BAL|".length());
            boolean headed = "1".equals(exchange.getRequestHeaders().getFirst("X-Fw"));
            // The amount is the account's length plus ".50": "6200001" has 7 characters, so the
            // answer is "OK|7.50"; "9900001" fails the "62" test and gets "ERR|no such account".
            byte[] answer = (headed && accNo.startsWith("62") ? "OK|" + accNo.length() + ".50" : "ERR|no such account")
                    .getBytes(StandardCharsets.UTF_8);
            // The exact length is declared, since the whole answer is known up front.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        server.start();
        EBTestSupport.saveBankLogin("FWL1", "FW1", "FW_TEST", server.getAddress().getPort(), "HTTP");
        EBTestSupport.saveAccount("6200001", "ok", "CNY", "FW1", "FW_TEST", "FWL1");
        EBTestSupport.saveAccount("9900001", "refused", "CNY", "FW1", "FW_TEST", "FWL1");
        int closedPort;
        // The port is bound and then released, so FWL2 very likely points at a port with no
        // listener, and connecting is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        EBTestSupport.saveBankLogin("FWL2", "FW1", "FW_TEST", closedPort, "HTTP");
        EBTestSupport.saveAccount("6200002", "unreachable", "CNY", "FW1", "FW_TEST", "FWL2");
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    private static BalanceRequest request(String accNo) {
        BalanceRequest request = new BalanceRequest();
        // Header for the given account in CNY, under the same FW1 value the logins and accounts
        // were saved with.
        request.setHeader(EBTestSupport.header("FW1", "balance", null, accNo, "CNY"));
        return request;
    }

    @Test
    void balanceRunsTheTemplateInOrder() {
        // STEPS is static, so it is cleared first to see only this call's steps.
        FwServices.STEPS.clear();
        BalanceResponse response = EBTestSupport.call(new BalanceMethod(), request("6200001"));
        assertEquals(Arrays.asList("pack", "configFactory", "server", "parse"), FwServices.STEPS);
        // "7.50" comes from the 7-character account number, with the scale kept by parse.
        assertEquals("7.50", response.getBody().getBalances().get(0).getCurrentBalance().toPlainString());
        assertEquals("6200001", response.getBody().getBalances().get(0).getBankAcnt().getAccNo());
    }

    @Test
    void bankRefusalBecomesServiceException() {
        EBServiceException e = assertThrows(EBServiceException.class,
                () -> EBTestSupport.call(new BalanceMethod(), request("9900001")));
        // The message is the one Balance.parse built from the server's "ERR" answer.
        assertEquals("bank refused: no such account", e.getMessage());
    }

    @Test
    void unreachableBankIsAConnectionFailure() {
        BalanceRequest request = request("6200002");
        // executeClientRequest is called directly instead of through EBTestSupport.call, so the
        // context is set here and destroyed in finally so later tests do not see it.
        EBContext context = EBTestSupport.context(request.getHeader());
        EBContext.setContext(context);
        try {
            assertThrows(EBServiceException.class, () -> new BalanceMethod().executeClientRequest(request, context));
            // The connection failure shows in the context's process flag, which can still be read
            // after the exception.
            assertTrue(EBExceptionEnum.isConnectionException(context.getProcessFlag()));
        } finally {
            EBContext.destroy();
        }
    }
}
