package kd.ebg.aqap.business.currentandfixed.method;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

/**
 * Key "cancelNotification": cancels the notices of notice deposits, through the class that
 * the bank's notice deposit class names for it (getCancelNoticeClassName).
 */
public class CancelNotificationMethod extends EBServiceMethod<CurAndFixedRequest, CurAndFixedResponse> {

    @Override
    public CurAndFixedResponse executeClientRequest(CurAndFixedRequest request, EBContext context) {
        return CurAndFixedMethods.transfer(request, context, "CTA", CurAndFixedMethods::cancelService);
    }
}
