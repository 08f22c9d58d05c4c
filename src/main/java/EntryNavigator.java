/**
 * Tracks a selection inside one of the int-encoded menu tables in entryTable. Each table's records
 * start at index 3, and the low byte of a record's first word is its length. Records whose top
 * byte is zero are soft-key labels: they hold a text id and then 0 for left or another value for
 * right. Slot 1 packs the table and position to return to as table << 16 | position, and
 * restoreSelection unpacks it.
 */
public abstract class EntryNavigator extends MenuBase
{
    public int[] entries;
    public int tableIndex;
    public int position;

    public final void select(int table, int flags, boolean showLabels) {
        entries = entryTable[table];
        // slot 1 of the new table remembers the previous selection and its offset
        if(tableIndex != table)
            entries[1] = tableIndex << 16 | position;

        int leftLabel = -1, rightLabel = -1;
        tableIndex = table;
        position = -1;
        int j = 0;
        for(int k = 3; k < entries.length; k += entries[k + 0] & 0xff)
        {
            if((entries[k + 0] & 0xff000000) == 0) // Entry has an index ?
            {
                if(entries[k + 2] == 0) // Left or right ?
                    leftLabel = entries[k + 1];
                else
                    rightLabel = entries[k + 1];
            } else
            if((entries[k + 0] & flags) != 0 && position == -1)
                position = j;
            j++;
        }

        if(position == -1)
            position = 0;

        if(showLabels)
            setSoftLabels(leftLabel != -1 ? getText(leftLabel) : null, rightLabel != -1 ? getText(rightLabel) : null);
    }

    public final void selectAndNotify(int i, int flags)
    {
        select(i, flags, true);
    }

    public final void restoreSelection()
    {
        int i = entries[1] >> 16;
        int j = entries[1] & 0xffff;
        int k = entryTable[i][1];
        selectAndNotify(i, 0);
        position = j;
        entries[1] = k;
    }

    public final int findEntry(int index, int count)
    {
        for(int i = 3; i < entryTable[index].length; i += entryTable[index][i + 0] & 0xff)
            if(count-- == 0)
                return i;

        return -1;
    }

    public final int findEntryForSelected(int count)
    {
        return findEntry(tableIndex, count);
    }

    public final int findSoftKey(boolean right)
    {
        for(int i = 3; i < entries.length; i += entries[i + 0] & 0xff)
            if((entries[i + 0] & 0xff000000) == 0 && entries[i + 2] == (right ? 1 : 0))
                return i;

        return -1;
    }
		 
}
