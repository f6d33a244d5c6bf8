package kd.ebg.aqap.banks.ccb.ccip.services;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.ccb.ccip.CcbMetaDataImpl;
import kd.ebg.aqap.banks.ccb.ccip.utils.JDomExtUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * The common parts of a CCB cash-management message: Transaction_Header (transaction code, times,
 * operator, paging, the e-bank contract number as channel customer, the serial) and the request
 * entity (product code, group, customer, main contract, cash customer tree and node).
 */
public class CommonPacker {

    public static Element packCommonHeader(String sysTXCode, String sequence) {
        return packCommonHeader(sysTXCode, sequence, "", "1");
    }

    public static Element packCommonHeader(String sysTXCode, String sequence, String traceID, String nextPage) {
        LocalDateTime now = LocalDateTime.now();
        Element header = new Element("Transaction_Header");
        JDomExtUtils.addChildCDData(header, "SYS_TX_CODE", sysTXCode);
        JDomExtUtils.addChildCDData(header, "SYS_REQ_TIME", now.format(DateTimeFormatter.ofPattern("HHmmssSSS")));
        JDomExtUtils.addChildCDData(header, "SYS_TX_VRSN", "01");
        JDomExtUtils.addChildCDData(header, "TXN_DT", now.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomExtUtils.addChildCDData(header, "TXN_TM", now.format(DateTimeFormatter.ofPattern("HHmmss")));
        JDomExtUtils.addChildCDData(header, "TXN_STFF_ID", param(CcbMetaDataImpl.cusopr));
        JDomExtUtils.addChildCDData(header, "LNG_ID", "zh-cn");
        JDomExtUtils.addChildCDData(header, "REC_IN_PAGE", "100");
        JDomExtUtils.addChildCDData(header, "PAGE_JUMP", StringUtils.isEmpty(nextPage) ? "1" : nextPage);
        JDomExtUtils.addChildCDData(header, "STS_TRACE_ID", traceID == null ? "" : traceID);
        JDomExtUtils.addChildCDData(header, "CHNL_CUST_NO", param(CcbMetaDataImpl.custid));
        JDomExtUtils.addChildCDData(header, "IttParty_Jrnl_No", sequence);
        JDomExtUtils.addChildCDData(header, "Txn_Itt_IP_Adr", param("ip"));
        return header;
    }

    public static Element packComEntity(String proCode, String sequence) {
        Element request = new Element("request");
        JDomExtUtils.addChildCDData(request, "ASPD_ECD", proCode);
        JDomExtUtils.addChildCDData(request, "SChl_No", "000000000000000");
        JDomExtUtils.addChildCDData(request, "FwCtl_Node_ID", "000000000000000");
        JDomExtUtils.addChildCDData(request, "IttParty_Bsn_Dt", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomExtUtils.addChildCDData(request, "Grp_ID", param(CcbMetaDataImpl.grpid));
        JDomExtUtils.addChildCDData(request, "Cst_ID", param(CcbMetaDataImpl.cstid));
        JDomExtUtils.addChildCDData(request, "Prim_AR_No", param(CcbMetaDataImpl.primarno));
        JDomExtUtils.addChildCDData(request, "SvM24Hr_Ind", "0");
        JDomExtUtils.addChildCDData(request, "Tmzon_ECD", "08");
        JDomExtUtils.addChildCDData(request, "WF_BIZ_ID", sequence);
        JDomExtUtils.addChildCDData(request, "WF_MNPLT_TP", "01");
        JDomExtUtils.addChildCDData(request, "WF_FCN_ID", param(CcbMetaDataImpl.funId));
        JDomExtUtils.addChildCDData(request, "CCstTr_ID", param(CcbMetaDataImpl.ccsttrid));
        JDomExtUtils.addChildCDData(request, "CCstTrNdID", param(CcbMetaDataImpl.ccsttrnddid));
        return request;
    }

    private static String param(String key) {
        String value = RequestContextUtils.getBankParameterValue(key);
        return value == null ? "" : value;
    }
}
