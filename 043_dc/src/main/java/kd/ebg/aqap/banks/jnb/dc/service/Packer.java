package kd.ebg.aqap.banks.jnb.dc.service;

import java.time.format.DateTimeFormatter;

/**
 * Date and time layouts of the JNB_DC messages: dates as yyyyMMdd, the head timestamp as
 * yyyyMMddHHmmssSSS, and the detail time either dotted (HH.mm.ss) or plain (HHmmssSSS) after the date,
 * as BankBusinessConfig.isWithPoint chooses.
 */
public class Packer {

    /** BeginDate / EndDate of the detail query, e.g. 20190101. */
    public static final DateTimeFormatter DATE_SEPARATION_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** ERPTrsTimestamp of every request head, e.g. 20191210120000000. */
    public static final DateTimeFormatter DATE_TIME_SEPARATION_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

    /** TransDate + dotted TransTime of a detail row, e.g. 2019011108.29.30. */
    public static final DateTimeFormatter DATE_TIME_POINT_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHH.mm.ss");

    /** TransDate + plain TransTime of a detail row, e.g. 20190111082930111. */
    public static final DateTimeFormatter DATE_TIME_NO_POINT_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

    private Packer() {
    }
}
