/*
 * Reads intraday MT942 statement files and turns each :61: transaction dated today into an
 * OverseaDetail appended to writeBackList. For each SWIFT text block, tag 25 supplies the account
 * and tag 34F the currency. Each :61: line is then parsed for date, debit/credit mark, amount and
 * sequence name, and the following :86: tag supplies beneficiary account, name and bank. The
 * sequence name is looked up among stored payments, and any match is marked successful and added
 * to bizStateList. The lists are filled in place, so details from blocks parsed before a failure
 * stay in them.
 */
package kd.ebg.aqap.banks.citi.dc.services.handler;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.AbstractMT942Handler;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.aqap.proxy.swift.model.SwiftTextBlock;
import kd.ebg.aqap.proxy.swift.model.Tag;
import kd.ebg.aqap.proxy.swift.model.field.Field25;
import kd.ebg.aqap.proxy.swift.model.field.Field34F;
import kd.ebg.aqap.proxy.swift.model.field.Field61;
import kd.ebg.aqap.proxy.swift.model.field.Field86;
import kd.ebg.aqap.proxy.swift.utils.SwiftTagsUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CITI_DC_MT942_Handler extends AbstractMT942Handler {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(CITI_DC_MT942_Handler.class);

    @Override
    public void initContext(EBContext context) {
        this.context = context;
    }

    /**
     * Accepts only names that contain "MT942" and no hyphen, and rejects a name only when it holds
     * both "(" and ")". For example "MT942_01.txt" passes, "MT942(1).txt" fails, and "MT942(1.txt"
     * passes.
     */
    @Override
    public boolean isNeedToProcessFile(String fileName) {
        return !fileName.contains("-") && (!fileName.contains("(") || !fileName.contains(")")) &&
                fileName.contains("MT942");
    }

    /**
     * The name is checked again here, so files handed in directly are filtered too. Any exception
     * while reading or parsing is logged with the file name and ends work on this file, but
     * entries already added by earlier blocks are kept.
     */
    protected void processFile(File file, List<OverseaDetail> writeBackList, List<PaymentInfo> bizStateList, List<OverseaBalance> balanceInfoList) {
        String fileName = file.getName();
        if (!isNeedToProcessFile(fileName)) {
            // 文件名不符合规则
            // 不需要处理此文件
            return;
        }


        try {
            List<SwiftTextBlock> lstBlocks = super.readFileContentAsString(file);
            for (SwiftTextBlock oneTextBlock : lstBlocks) {
                parseCurrDetails(oneTextBlock, fileName, writeBackList,bizStateList,balanceInfoList);
            }
        } catch (Exception e) {
            logger.error(String.format(ResManager.loadKDString("处理当日交易明细报告[%1$s]出错:%2$s。", "CITI_DC_MT942_Handler_1", "ebg-aqap-banks-citi-dc"), fileName, e));
        }

    }

    /**
     * Account and currency are read once per block and shared by every :61: transaction in that
     * block.
     */
    private void parseCurrDetails(SwiftTextBlock currentBlock, String detailFileName, List<OverseaDetail> writeBackList, List<PaymentInfo> payInfoList, List<OverseaBalance> balanceList) throws Exception {
        Field25 field25 = new Field25(currentBlock.getTagValue("25"));//账号
        logger.info("Field25:" + field25.toString());
        Field34F field34F = new Field34F(currentBlock.getTagValue("34F"));//币种
        String number = field25.getComponent1();
        String currency = field34F.getComponent1();
        parse61To86Tags(currentBlock, number, currency, detailFileName, writeBackList,payInfoList);
    }

    private void parse61To86Tags(SwiftTextBlock swiftBlock, String number, String currency, String detailFileName, List<OverseaDetail> writeBackList, List<PaymentInfo> payInfoList) {
        List<Tag> lstTags = swiftBlock.getTags();
        // Positions of every :61: tag within the block's tag list, in message order; each one
        // yields at most one detail.
        int[] tagsIndex = SwiftTagsUtils.getTagsIndex(lstTags, "61");
        // 没有交易明细，无需处理
        if (0 == tagsIndex.length) {
            return;
        }

        for (int tagIndex : tagsIndex) {

            Field61 field61 = new Field61(lstTags.get(tagIndex).getTagValue());

            // The detail number drops every ", " separator and then the first and last character,
            // so a bracketed text such as "[A, B]" becomes "AB".
            String detail_no = field61.toString().replaceAll(", ", "");
            detail_no = detail_no.substring(1, detail_no.length() - 1);
            Date time = new Date();
            OverseaDetail detail = new OverseaDetail();
            detail.setDetail_no(detail_no);
            detail.setCustomId(EBContext.getContext().getCustomID());
            String nowDate = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
            // Component 2 is used as four-digit month and day and prefixed with the current year.
            // Only entries whose resulting yyyyMMdd equals today's are kept; all others are
            // skipped without writing anything.
            String txDate = nowDate.substring(0, 4) + field61.getComponent2();
            if (!nowDate.equals(txDate)) {
                logger.info(ResManager.loadKDString("该笔明细交易日期不是今天，不进行解析。", "CITI_DC_MT942_Handler_2", "ebg-aqap-banks-citi-dc"));
                continue;
            }

            // txDate equals today's formatted date at this point, so this parse cannot fail.
            detail.setTxDate(LocalDate.parse(txDate, DateTimeFormatter.ofPattern("yyyyMMdd")));
            detail.setNumber(number);
            detail.setPayBankName("CITI");
            detail.setPayBankVersion(context.getBankVersionID());
            detail.setDetailFileName(detailFileName);
            detail.setCreatetime(LocalDateTime.now());

            detail.setCurrency(currency);
            detail.setTransType(field61.getComponent6());


            BigDecimal amount = field61.getComponent5AsBigDecimal();
            String creditOrDebit = field61.getComponent3();
            // C/EC gives CREDIT and D/ED gives DEBIT, both with the amount as given. The reversal
            // marks RC/RD keep the direction but negate the amount, for example RD with 100.00
            // gives DEBIT and -100.00. Any other mark leaves both flag and amount unset, yet the
            // detail is still written.
            if ("C".equalsIgnoreCase(creditOrDebit) || "EC".equalsIgnoreCase(creditOrDebit)) {
                detail.setCordFlag("CREDIT");
                detail.setTxAmt(amount);
            } else if ("D".equalsIgnoreCase(creditOrDebit) || "ED".equalsIgnoreCase(creditOrDebit)) {
                detail.setCordFlag("DEBIT");
                detail.setTxAmt(amount);
            } else if ("RC".equalsIgnoreCase(creditOrDebit)) {//反向的借贷标志，金额取负
                detail.setCordFlag("CREDIT");
                detail.setTxAmt(amount.multiply(new BigDecimal("-1")));
            } else if ("RD".equalsIgnoreCase(creditOrDebit)) {//反向的借贷标志，金额取负
                detail.setCordFlag("DEBIT");
                detail.setTxAmt(amount.multiply(new BigDecimal("-1")));
            } else {
                logger.info(String.format(ResManager.loadKDString("未能确定借贷标志[%1$s]所属的类型,无法设置金额借贷方向.", "CITI_DC_MT942_Handler_3", "ebg-aqap-banks-citi-dc"), creditOrDebit));
            }

            // 获取SequenceName，数据库更新需要此数据
            String sequenceName = field61.getComponent7() == null ? "" : field61.getComponent7().trim().toLowerCase();

            detail.setExtField1(sequenceName);

            logger.info("Field61:" + field61.toString());

            // Looks for a tag 86 between this :61: tag's index and the next index; without one, no
            // explanation or beneficiary fields are set.
            Tag field86 = SwiftTagsUtils.getTagBetween(lstTags, "86", tagIndex, tagIndex + 1);
            if (null != field86) {
                Field86 field86Value = new Field86(field86.getTagValue());
                logger.info("Field86:" + field86Value.toString());
                StringBuilder str = new StringBuilder();// 用于存放完整明细信息.
                List<String> components = field86Value.getComponents();

                // Empty parts and the literal text "null" are dropped, and the rest are joined
                // with no separator.
                for (String fie : components) {
                    if (StringUtils.isEmpty(fie) || "null".equals(fie)) {
                        continue;
                    }
                    str.append(fie);
                }
                detail.setExplanation(str.toString());//摘要

                // Only DEBIT entries use the payment layout. CREDIT entries, and entries whose
                // mark was not recognised, use the collection layout.
                if ("DEBIT".equals(detail.getCordFlag())) {
                    parseField86Payment(str.toString(), detail);
                } else {
                    parseField86Collect(str.toString(), detail);
                }
                // A beneficiary name of NONREF, in any case, is cleared to an empty string.
                if ("NONREF".equalsIgnoreCase(detail.getBenefitAccName())) {
                    detail.setBenefitAccName("");
                }

            }

            // A lookup failure is only logged, and the detail is still added to writeBackList
            // below.
            try {
                // 按流水号匹配付款数据，匹配到的更新为交易成功
                PaymentInfo paymentInfo = OverseaDBHelper.getPaymentInfoByBankDetailSeqId(sequenceName);
                if (paymentInfo != null) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "CITI_DC_MT942_Handler_0", "ebg-aqap-banks-citi-dc"), "PAY_SUCCESS", ResManager.loadKDString("交易成功", "CITI_DC_MT942_Handler_0", "ebg-aqap-banks-citi-dc"));
                    payInfoList.add(paymentInfo);
                }
            } catch (Exception e) {
                logger.info(String.format(ResManager.loadKDString("查询数据库中的付款数据失败，无法更新付款状态%1$s。", "CITI_DC_MT942_Handler_4", "ebg-aqap-banks-citi-dc") , e));
            }

            writeBackList.add(detail);
        }
    }

    // 解析付款注释，拼接付款注释信息，设置付款信息
    private void parseField86Payment(String string, OverseaDetail detail) {
        // Each of /BI/ (account), /BN/ (name) and /AB/ (bank) is read from its first occurrence up
        // to the next "/" or the end of the text. For example "/BI/123/BN/ACME" gives account
        // "123" and name "ACME". A missing marker leaves that field untouched.
        int begin = string.indexOf("/BI/");
        if (begin != -1) {
            String str = string.substring(begin + 4);
            int end = str.indexOf("/");
            String accNo = end == -1 ? str : str.substring(0, end);
            detail.setBenefitAccNo(accNo);
        }

        begin = string.indexOf("/BN/");
        if (begin != -1) {
            String str = string.substring(begin + 4);
            int end = str.indexOf("/");
            String accName = end == -1 ? str : str.substring(0, end);
            detail.setBenefitAccName(accName);
        }
        begin = string.indexOf("/AB/");
        if (begin != -1) {
            String str = string.substring(begin + 4);
            int end = str.indexOf("/");
            String bankName = end == -1 ? str : str.substring(0, end);
            detail.setBenefitBankName(bankName);
        }
    }

    // 解析收款注释，拼接收款注释信息，设置收款信息
    private void parseField86Collect(String string, OverseaDetail detail) {
        // Two layouts are handled, and /BO1/ wins when both are present. With /BO1/, the name
        // comes from /BO1/, the account from /BO/ and the bank from /OB/. With /OB1/, the bank
        // comes from /OB1/, the account from /OB/ and the name from /BO/. "/BO/" does not match
        // inside "/BO1/", so the two markers stay distinct.
        int begin = string.indexOf("/BO1/");
        int begin2 = string.indexOf("/OB1/");
        if (begin != -1) {
            String str = string.substring(begin + 5);
            int end = str.indexOf("/");
            String accNa = end == -1 ? str : str.substring(0, end);
            detail.setBenefitAccName(accNa);

            begin = string.indexOf("/BO/");
            if (begin != -1) {
                str = string.substring(string.indexOf("/BO/") + 4);
                end = str.indexOf("/");
                String accNo = end == -1 ? str : str.substring(0, end);
                // Removes every character other than digits and parentheses, so "AC 12-34" becomes
                // "1234" while "(12)" keeps its parentheses.
                accNo = Pattern.compile("[^(0-9)]").matcher(accNo).replaceAll("").trim();
                detail.setBenefitAccNo(accNo);
            }

            begin = string.indexOf("/OB/");
            if (begin != -1) {
                str = string.substring(begin + 4);
                end = str.indexOf("/");
                String bankName = end == -1 ? str : str.substring(0, end);
                detail.setBenefitBankName(bankName);
            }
        } else if (begin2 != -1) {
            String str = string.substring(begin2 + 5);
            int end = str.indexOf("/");
            String bankNa = end == -1 ? str : str.substring(0, end);
            detail.setBenefitBankName(bankNa);

            begin2 = string.indexOf("/OB/");
            if (begin2 != -1) {
                str = string.substring(string.indexOf("/OB/") + 4);
                end = str.indexOf("/");
                String accNo = end == -1 ? str : str.substring(0, end);
                accNo = Pattern.compile("[^(0-9)]").matcher(accNo).replaceAll("").trim();
                detail.setBenefitAccNo(accNo);
            }

            begin2 = string.indexOf("/BO/");
            if (begin2 != -1) {

                str = string.substring(string.indexOf("/BO/") + 4);
                end = str.indexOf("/");
                String accNa = end == -1 ? str : str.substring(0, end);
                detail.setBenefitAccName(accNa);
            }
        } else {
            logger.info(ResManager.loadKDString("不修改", "CITI_DC_MT942_Handler_5", "ebg-aqap-banks-citi-dc"));
        }

    }


}
