package kd.ebg.aqap.mservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.ebg.aqap.mservice.boot.handler.EBServiceHandlerContainer;
import kd.ebg.aqap.mservice.lang.MultiLang;
import kd.ebg.egf.common.entity.base.EBException;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StrUtil;

/**
 * The synchronous service that the platform calls: it hands a request to the handler of its
 * operation name (or business type) for the current tenant and answers the response as plain JSON:
 * every object written out in full, a repeated one too (no "$ref").
 */
public class EBSyncServiceImpl {

    public String invoke(String data) {
        EBRequest request = StrUtil.isBlank(data) ? null : JsonUtil.json2Obj(data, EBRequest.class);
        if (request == null) {
            return error(null, MultiLang.getDataEmptyTip());
        }
        try {
            EBResponse response = EBServiceHandlerContainer.getHandlerEnhance(request).handle(data, RequestContext.get().getTenantId());
            return JSON.toJSONString(response, SerializerFeature.DisableCircularReferenceDetect);
        } catch (EBPreCheckException | IllegalArgumentException e) {
            return error(request, e.getMessage());
        }
    }

    private static String error(EBRequest request, String message) {
        EBResponse response = new EBResponse();
        EBException exception = new EBException();
        exception.setErrorCode("preException");
        exception.setMessage(message);
        response.setException(exception);
        if (request != null) {
            response.setHeader(request.getHeader());
        }
        return JSON.toJSONString(response);
    }
}
