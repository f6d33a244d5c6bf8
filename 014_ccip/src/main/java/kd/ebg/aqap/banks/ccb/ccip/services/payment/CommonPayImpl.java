/*
 * Sends one payment batch to the bank through the front-end machine and turns the reply into
 * payment results, while subclasses supply pack, parse and the connection details. doBiz runs
 * pack, connect, send, receive and parse in that order, and it records each stage in EBContext's
 * process flag so a failure can be traced to its stage. Send or receive failures are recorded on
 * the request context instead of being thrown, so the front response is still examined. If the
 * front response reports failure, every payment is marked UNKNOWN before the method throws.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.payment;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.services.CCBHCBankResponse;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonParser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

/**
 * 说明：具体代码实现请结合建行银企直联报文格式详解理解。
 */
public abstract class CommonPayImpl extends AbstractPayImpl implements IPay {
    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        try {
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String rsqt = this.pack(request);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            // 创建银行连接，一般我们把它里面的细节封装起来-- stream 或者 Socket都可以进一步封装
            ConnectionFactory factory = this.getConnectionFactory();
            IConnection conn = this.getConnection(factory);
            this.openConnection(conn);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            // The output stream stays open across sending and parsing, and it is closed when this
            // block ends, including when the front-response check throws.
            try (OutputStream os = this.getOutputStream(conn);) {
                String rsp = "";
                try {
                    // ************************************************************
                    // 发送银行报文
                    // ************************************************************
                    this.send(os, rsqt);

                    try (InputStream is = this.getInputStream(conn)) {

                        // ************************************************************
                        // 响应银行报文
                        // ************************************************************
                        rsp = this.recv(is);
                    } catch (Throwable t) {
                        // A receive failure, including one while closing the input stream, is
                        // stored as a post-send throwable, and rsp then keeps its initial empty
                        // value.
                        RequestContextUtils.getRequestContext().setThrowableAfterSend(t);
                    }
                } catch (Throwable t) {
                    // Send failures are handled the same way, so control falls through to
                    // front-response parsing instead of leaving the block.
                    RequestContextUtils.getRequestContext().setThrowableAfterSend(t);
                }
                EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                CCBHCBankResponse response = CommonParser.getFrontResponse(rsp);
                if(!response.isSuccess()){
                    // The message may already have gone out, so every payment in the request is
                    // set to UNKNOWN rather than failed, and the front machine's code and message
                    // are attached.
                    EBGBusinessUtils.setPaymentState(request.getPaymentInfos(),PaymentState.UNKNOWN,
                            ResManager.loadKDString("交易未知，金蝶前置机返回异常。","CommonPayImpl_0", "ebg-aqap-banks-ccb-ccip", new Object[0]),
                            response.getResponseCode(),
                            response.getResponseMessage());
                    // The code and message are concatenated into one string, and this exception is
                    // caught by the outer catch and wrapped again.
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%s","CommonPayImpl_2", "ebg-aqap-banks-ccb-ccip", new Object[0]),response.getResponseCode()+response.getResponseMessage()));
                }
                // Only the bank's own message, unwrapped from the front envelope, is handed to the
                // subclass parse, and the response built afterwards wraps the request's payment
                // infos.
                rsp = response.getBankMsg();
                parse(request, rsp);
            }
            return new EBBankPayResponse(request.getPaymentInfos());
        } catch (Exception e) {
            // Every exception, including the one thrown after marking payments UNKNOWN, is
            // recorded on EBContext before it is rethrown as a service exception.
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
