package com.dranezo.ltcplay.model;

import com.orm.SugarRecord;

/**
 * A channel row in the local Sugar ORM table.
 */
public class TbChanel extends SugarRecord {

    public String chanelId;
    public String name;

    public TbChanel() {
    }
}
