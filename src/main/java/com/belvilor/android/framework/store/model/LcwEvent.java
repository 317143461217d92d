/*
 * Stores this kind of statistics event in its own table, lcw_event, with Event's columns only.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "lcw_event")
public class LcwEvent extends Event {
}
