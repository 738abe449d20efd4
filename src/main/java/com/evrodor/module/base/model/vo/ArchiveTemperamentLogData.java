package com.evrodor.module.base.model.vo;

import java.util.List;

/**
 * 查看档案-性格测评反馈 数据
 */
public class ArchiveTemperamentLogData {
    /**
     * 性格测评日志
     */
    public List<TemperamentRecord> list;

    /**
     * 性格测评日志说明
     */
    public String title;

    /**
     * 性格测评日志更多信息链接
     */
    public String historyLink;
}
