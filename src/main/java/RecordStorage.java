/*
 * Saves and loads byte arrays through MIDP record stores named prefix plus a store number. save
 * puts its data as the only entry of slots[slot + 1] and passes that index to writeStore. read
 * calls readStore with the same shifted index and returns its first record. writeStore rebuilds a
 * store from the cached slots entry, while readStore reads from the device store and never touches
 * slots.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public abstract class RecordStorage extends FixedMath 
{	
	private static final byte MAX_SLOTS = 5;    	
	
	public  String  prefix = "BRRS";
	/**
	 * Indexed by store number, which is the caller's slot plus one; with five entries, save
	 * accepts slots -1 to 3.
	 */
	public  byte[][][] slots = new byte[MAX_SLOTS][][];
	
	public final boolean save(byte[] data, int slot)
	{
		slots[slot+1] = new byte[][] { data };
		return writeStore(slot+1);
	}

	public final byte[] read(int slot)
	{
		byte[][] dataArr = null;

		if((dataArr = readStore(slot+1)) != null)
		{
		    return dataArr[0];
		}
		else
		    return null;
	}
	
	public final boolean writeStore(int slot) 
	{
		RecordStore recStore = null;
		boolean saved = false;
		int storeIndex = 0;
		// firstNewId holds the lowest new record id; while it stays at Integer.MAX_VALUE, nothing
		// was added.
		int firstNewId = Integer.MAX_VALUE;
		String storeName = this.prefix + slot;
		
		if (this.slots[slot] != null) 
		{    			
			try 
			{
			    // The old store is deleted first. If that fails, the reopened store still holds
			    // old records, and those are removed after the new ones are added.
			    RecordStore.deleteRecordStore(storeName);
			} 
			catch(Exception e) 
			{}
			try 
			{
				if((recStore = RecordStore.openRecordStore(storeName, true)) != null) 
				{
					RecordEnumeration oldRecords;
					
					// MIDP hands out ascending record ids, so ids up to maxOldId are the previous
					// contents and ids from firstNewId on come from this write.
					int maxOldId = -1;
					if(recStore.getNumRecords() > 0 && (oldRecords = recStore.enumerateRecords(null, null, false)) != null)
					{
					    while(oldRecords.hasNextElement())
					    {
						    int recordId;
						    if ((recordId = oldRecords.nextRecordId()) > maxOldId) 
						        maxOldId = recordId;
					    }
					    oldRecords.destroy();
					}
							
					for(; storeIndex < this.slots[slot].length; storeIndex++) 
					{
						if (this.slots[slot][storeIndex] != null) 
						{   
							int newId;
						    if ((newId = recStore.addRecord(this.slots[slot][storeIndex], 0, this.slots[slot][storeIndex].length)) < firstNewId)
						        firstNewId = newId;
						}
					}     			 
			    				   
					RecordEnumeration records;
					
					// Old records are dropped only after all new records were added, so a failure
					// partway through leaves the old data in place.
					if (maxOldId != -1 && (records = recStore.enumerateRecords(null, null, false)) != null)
					{
					    while(records.hasNextElement())
					    {      
					      int   recordId;
						 if((recordId = records.nextRecordId()) <= maxOldId)
						     recStore.deleteRecord(recordId);
					    }   
					}
         
					saved = true;
				}
		    }
		    catch (Exception x) 
		    {
			   ((Assets) this).logMessage(new StringBuffer().append("ERROR: Problem saving out data ").append(slot).append(" (index ").append(storeIndex).append(", length ").append(this.slots[slot][storeIndex].length).append(") to recordstore").toString(), 8);
		    }
			
			try 
			{
				// On failure, the records this call added are removed, so the store keeps its old
				// contents.
				if (!saved		    		  
					    && firstNewId != Integer.MAX_VALUE) 
				{
					RecordEnumeration newRecords;

					if ((newRecords = recStore.enumerateRecords(null, null, false)) != null)
					{
						while(newRecords.hasNextElement())
						{
							int recordId;
						    if((recordId = newRecords.nextRecordId()) >= firstNewId)
						        recStore.deleteRecord(recordId);
						}    
					}
				} 
			} 
			catch (Exception e1) 
			{}     		
			
			try 
			{
				if (recStore != null) 
					recStore.closeRecordStore();
			} 
			catch (Exception e4) 
			{}     		
		}
		
		return saved;
	}
	
	/**
	 * Opening without create makes a missing store throw, which ends in null. Records arrive in
	 * enumeration order, which MIDP leaves unspecified when no comparator is given.
	 */
	public final byte[][] readStore(int slot) 
	{
		byte[][] data = null;
		String storeName = this.prefix + slot;
		RecordStore recStore = null;
		
		try 
		{
			if((recStore = RecordStore.openRecordStore(storeName, false)) != null)
			{
				RecordEnumeration recEnum = null;
				int recIdx = 0;
				
				data = new byte[(recEnum = recStore.enumerateRecords(null, null, false)).numRecords()][];
				    					
			    while(recEnum.hasNextElement())
				    data[recIdx++] = recEnum.nextRecord();
				
				recStore.closeRecordStore();
			} 
		} 
		catch(Exception e) 
		{
			data = null;
			try 
			{
				if (recStore != null) 
					recStore.closeRecordStore();
			} 
			catch (Exception e4) 
			{}
		}
		
		return data;
	}
}
