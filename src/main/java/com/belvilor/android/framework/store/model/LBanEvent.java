/*
 * Stores this kind of statistics event in its own table, lban_event, with Event's columns only.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "lban_event")
public class LBanEvent extends Event {
}
