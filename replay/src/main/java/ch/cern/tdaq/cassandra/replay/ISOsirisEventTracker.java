/*
 * Replays archived attribute records as a stream of IS events, each record emitted again and again
 * at fixed time steps from its creation time to its last-update time. Records are pulled one ahead
 * from the reader and scheduled in a priority queue ordered by each record's current replay time.
 * Each emission writes the parsed value into an in-memory tree of nested attributes, keyed by
 * partition, object prefix and full name. It then returns an event that carries a deep copy of
 * that object's attributes. Name lookups read the same tree, so they see whatever state the
 * emitted events have built up so far.
 */
package ch.cern.tdaq.cassandra.replay;

import daq.EsperUtils.ISEvent;
import daq.EsperUtils.ISEvent.OP;
import daq.EsperUtils.ISWrapObject;
import daq.EsperUtils.TypedObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ISOsirisEventTracker implements IISReader {
	/**
	 * Replay cursor for one record; ordering by currentTime makes the queue hand out the earliest
	 * pending emission first, and ties have no set order.
	 */
	private static class QueueItem implements Comparable<QueueItem> {
		public ISOsirisEvent osirisEvent = null;
		public long currentTime = 0;
		public long endTime = 0;
		/**
		 * Each advance moves currentTime forward by 900,000,000 in the record's timestamp units.
		 */
		public long stepTime = 900 * 1000 * 1000L; //length of each replay step
		public boolean end = false;

		public QueueItem( ISOsirisEvent osirisEvent ) {
			this.osirisEvent = osirisEvent;
			currentTime = osirisEvent.getTimeStampCreated();
			endTime = osirisEvent.getTimeStampLastUpdated();
		}

		@Override
		public int compareTo(QueueItem that) {
			return Long.compare(this.currentTime, that.currentTime);
		}

		/**
		 * Clamps to endTime and marks the item finished. For example, created 0 and last updated
		 * 2,000,000,000 gives emissions at 0, 900,000,000, 1,800,000,000 and 2,000,000,000. A
		 * record whose created and last-updated times are equal is emitted twice at that time.
		 */
		public void advance() {
			currentTime += stepTime;
			if ( currentTime >= endTime ) {
				currentTime = endTime;
				end = true;
			}
		}
	}

	/**
	 * Tabs join partition, object prefix and full name into the key shared by objectsMap and
	 * objectsClassMap.
	 */
	public static String getObjectMapKey(final String partitionName,
			final String className, final String objectName) {

		return partitionName + "\t" + className + "\t" + objectName;
	}

	private static final Log log = LogFactory.getLog(ISOsirisEventTracker.class);


	private IISOsirisReader reader = null;
	/**
	 * One-record lookahead from the reader; null means the next peek asks the reader again.
	 */
	private ISOsirisEvent lastOsirisEvent = null;
	private ISEvent lastISEvent = null;

	/**
	 * Per object key, the top-level attribute name maps to its value; nested levels sit inside
	 * ISWrapObject attribute maps.
	 */
	private Map<String, Map<String, TypedObject>> objectsMap =
			new HashMap<String, Map<String, TypedObject>>();

	/**
	 * Holds the class name seen the first time a key appears; later records never overwrite it.
	 */
	private Map<String, String> objectsClassMap =
			new HashMap<String, String>();

	private PriorityQueue<QueueItem> queue = new PriorityQueue<ISOsirisEventTracker.QueueItem>();


	public ISOsirisEventTracker( IISOsirisReader reader ) {
		super();
		this.reader = reader;
	}


	/**
	 * Applies one record to the attribute tree and returns an event for that object. The op is
	 * CREATE only the first time the object key is seen, otherwise UPDATE.
	 */
	private ISEvent buildISEventFrom( ISOsirisEvent event, long timeStamp ) {
		ISEvent.OP op = OP.UPDATE;

		String partitionName = event.getPartitionName();
		String className = event.getClassName();
		final List<String>  attrNameList = event.getAttributeName();
		List<String> objectName = event.getObjectName();
		// The object prefix is the full name up to its first dot, e.g. "Srv.Obj" gives "Srv".
		String objectName0 = objectName.get(0).split("\\.")[0];
		String objectFullName = objectName.get(0);

		String objectKey = getObjectMapKey(partitionName, objectName0, objectFullName);
		if (!objectsMap.containsKey(objectKey)){
			objectsMap.put(objectKey, new HashMap<String, TypedObject>());
			op = OP.CREATE;
		}

		if (!objectsClassMap.containsKey(objectKey))
			objectsClassMap.put(objectKey, event.getClassName());

		Map<String,TypedObject> object = objectsMap.get(objectKey);

		// raw value format: (array|single):type:value
		final String value[] = event.getRawValue().split(":",3);
		if( value.length != 3 )
			throw new RuntimeException("Invalid value format");

		// odd length: 2*level+1
		if ( attrNameList.size()  < 1 || ( attrNameList.size() % 2 ) != 1 )
			throw new RuntimeException("Invalid attribute format");

		boolean isArray = value[0].equals("array");
		int valueType = Integer.parseInt(value[1]);
		String rawValue = value[2];

		Object currentValue = null;
		if (!isArray) {
			List<String> elements = QuotedStringParser.unquoteAsList(rawValue);
			if (elements.size() != 1)
				throw new RuntimeException("Invalid value format: " + rawValue);
			currentValue = PbeastUtils.convertSingle(valueType, elements.get(0));
		} else {
			// An array payload is "count:quoted list", and the number of unquoted elements must
			// equal count.
			String[] sizeAndObject = rawValue.split(":", 2);
			List<String> elements = QuotedStringParser.unquoteAsList(sizeAndObject[1]);
			if (elements.size() != Integer.parseInt(sizeAndObject[0]))
				throw new RuntimeException("Invalid value format: " + rawValue);			
			currentValue = PbeastUtils.convertArray(valueType, elements);
		}

		if( attrNameList.size() == 1 ) {
			object.put(attrNameList.get(0), new TypedObject(currentValue));
		} else {
			//LHS is a dictionary, not an atomic variable

			int i=2; //index into objectName (array index at i+1)
			int j=0; //index into attrNameList
			ISWrapObject[] wrapObjects;
			ISWrapObject wrapObjectTyped = null;

			while( j < (attrNameList.size()-2) ) {
				String currentName = attrNameList.get(j);
				int index = Integer.parseInt( objectName.get(i+1) );
				boolean isWrapArray = (index >= 0);

				if ( object.containsKey(currentName) == false ) {
					if( isWrapArray ) { //then create array
						// A new array is sized to the first index seen, so index 2 creates three
						// wrappers, each named after the nested type.
						wrapObjects = new ISWrapObject[index+1];
						for( int k=0; k < wrapObjects.length; ++k ) {
							wrapObjects[k] = new ISWrapObject();
							wrapObjects[k].setName(attrNameList.get(j+1));
							wrapObjects[k].setDescription(attrNameList.get(j+1));
						}

						object.put(currentName, new TypedObject(wrapObjects));
					} else {
						wrapObjectTyped = new ISWrapObject();
						wrapObjectTyped.setName(attrNameList.get(j+1));
						wrapObjectTyped.setDescription(attrNameList.get(j+1));

						object.put(currentName, new TypedObject(wrapObjectTyped));
					}
				}

				if( isWrapArray ) {
					wrapObjects = object.get(currentName).getWrapObjectArray();
					// Grows the array to index+1, fills the new slots with fresh wrappers and
					// stores the replacement, because the old TypedObject still points at the
					// shorter array.
					if( index >= wrapObjects.length  ) {
						wrapObjects = Arrays.copyOf( wrapObjects, index+1 );
						for( int k=0; k<wrapObjects.length; ++k ) {
							if  ( wrapObjects[k] == null ) {
								wrapObjects[k] = new ISWrapObject();
								wrapObjects[k].setName(attrNameList.get(j+1));
								wrapObjects[k].setDescription(attrNameList.get(j+1));
							}
						}
						object.put(currentName, new TypedObject(wrapObjects));
					}
					object = wrapObjects[ index ].getAttributes();
				} else {
					object = object.get(currentName).getWrapObject().getAttributes(); //next object
				}
				j += 2; i += 2;
			}
			String currentName = attrNameList.get(j);
			// Only the leaf is overwritten; sibling attributes written by earlier records are
			// kept.
			object.put(currentName, new TypedObject(currentValue)); //LHS
		}

		//build ISEvent with deep copy
		return buildISEvent( op, partitionName, objectName0, objectFullName, className, timeStamp );
	}
	
	/**
	 * Recurses into wrapper arrays and wrappers, copies primitive and String arrays, and wraps any
	 * other value in a new TypedObject that holds the same reference. A null value returns null,
	 * so the copied map then holds null for that key.
	 */
	public static TypedObject deepCopy( TypedObject object ) {
		if (object.getValue() == null) return null;
		if ( object.getValue() instanceof ISWrapObject[] ) {
			ISWrapObject[] originalArray = (ISWrapObject[]) object.getValue();
			ISWrapObject[] wrapArray = new ISWrapObject[originalArray.length];
			for ( int i = 0; i < originalArray.length; ++i ) {
				ISWrapObject item = new ISWrapObject();
				item.setAttributes( deepCopy( originalArray[i].getAttributes() ) );
				wrapArray[i] = item;
			}
			return new TypedObject(wrapArray);
		} else if (object.getValue() instanceof ISWrapObject ) {
			ISWrapObject wrapObject = new ISWrapObject();
			wrapObject.setAttributes(deepCopy(object.getWrapObject().getAttributes() ) );
			return new TypedObject(wrapObject);
		} else if (object.getValue() instanceof int[]) {
			return new TypedObject(Arrays.copyOf((int[]) object.getValue(), ((int[])object.getValue()).length));
		} else if (object.getValue() instanceof short[]) {
			return new TypedObject(Arrays.copyOf((short[]) object.getValue(), ((short[])object.getValue()).length));
		} else if (object.getValue() instanceof long[]) {
			return new TypedObject(Arrays.copyOf((long[]) object.getValue(), ((long[])object.getValue()).length));
		} else if (object.getValue() instanceof float[]) {
			return new TypedObject(Arrays.copyOf((float[]) object.getValue(), ((float[])object.getValue()).length));
		} else if (object.getValue() instanceof double[]) {
			return new TypedObject(Arrays.copyOf((double[]) object.getValue(), ((double[])object.getValue()).length));
		} else if (object.getValue() instanceof boolean[]) {
			return new TypedObject(Arrays.copyOf((boolean[]) object.getValue(), ((boolean[])object.getValue()).length));
		} else if (object.getValue() instanceof String[]) {
			return new TypedObject(Arrays.copyOf((String[]) object.getValue(), ((String[])object.getValue()).length));
		}

		return new TypedObject(object.getValue());
	}




	public static Map<String, TypedObject> deepCopy( Map<String, TypedObject> objectsMap ) {
		// A TreeMap, so returned attributes are sorted by name.
		Map<String, TypedObject> copiedMap = new TreeMap<String, TypedObject>();
		for(String key : objectsMap.keySet() ) {
			copiedMap.put(key, deepCopy(objectsMap.get(key)));
		}

		return copiedMap;
	}


	/**
	 * Returns an event with an empty attribute map if the object was never replayed. When
	 * className is null, it uses the class recorded for the key, which is null if the key was
	 * never seen.
	 */
	public ISEvent buildISEvent( OP op, String partitionName, String objectName, String objectFullName, String className, long timeStamp ) {
		String objectKey = getObjectMapKey(partitionName, objectName, objectFullName);
		Map<String, TypedObject> objectAttributes = objectsMap.get(objectKey);
		if ( objectAttributes == null )
			objectAttributes = new TreeMap<String, TypedObject>();
		else 
			objectAttributes = deepCopy(objectAttributes);

		if ( className == null )
			className = objectsClassMap.get(objectKey);

		return new ISEvent(op, objectName, objectFullName, className, timeStamp, objectAttributes, partitionName);
	}

	private ISOsirisEvent peekNextOsirisEvent() {
		if (lastOsirisEvent == null) {
			lastOsirisEvent = reader.getNextOsirisEvent();
		}
		return lastOsirisEvent;
	}


	/**
	 * A new record joins the queue only when the queue is empty or its creation time comes before
	 * the head's current time. Otherwise it stays pending while queued items keep emitting. Once
	 * the reader is exhausted, the queue drains, and null is returned when both are empty.
	 */
	private ISEvent internalGetNextISEvent() {
		ISOsirisEvent osirisEvent = peekNextOsirisEvent();
		if ( osirisEvent == null && queue.size() == 0 ) {
			return null;

		} else if ( osirisEvent != null && queue.size() == 0 ){
			queue.add(new QueueItem(osirisEvent));
			lastOsirisEvent = null;

		} else if ( osirisEvent != null && queue.size() != 0 ) {
			if ( osirisEvent.getTimeStampCreated() < queue.peek().currentTime ) {
				queue.add(new QueueItem(osirisEvent));
				lastOsirisEvent = null;
			}
		}


		QueueItem queueItem = queue.poll();
		// The emitted time is the item's cursor, not the record's own timestamps.
		ISEvent answer = buildISEventFrom(queueItem.osirisEvent, queueItem.currentTime);

		if (!queueItem.end) {
			queueItem.advance();
			queue.add(queueItem);
		}

		return answer;
	}


	/**
	 * Building an event changes the attribute tree, so this caches the result. Repeated peeks
	 * return the same event without applying the record again.
	 */
	public ISEvent peekNextISEvent() {
		if ( lastISEvent == null ) {
			lastISEvent = internalGetNextISEvent();
		}
		return lastISEvent;
	}

	/**
	 * Drops the cached event so the next peek advances the replay.
	 */
	public void nextISEvent() {
		lastISEvent = null;
	}



	@Override
	public ISEvent getEventByName(String partitionName, String objectFullName) {
		// The full name must contain a dot; its part before the first dot must match the prefix
		// that replayed records used for the key.
		String[] objectSplit = objectFullName.split(Pattern.quote("."),2);
		if( objectSplit.length != 2 )
			throw new RuntimeException("getEventByName invalid infoName: " + objectFullName);

		return buildISEvent( OP.UPDATE, partitionName, objectSplit[0], objectFullName, null, 0 );
	}

	@Override
	public TypedObject getInfoByIndex(String partitionName, String objectFullName,
			int index) {
		throw new RuntimeException("Unimplemented: getInfoByIndex");
	}

	@Override
	public TypedObject getInfoByName(String partitionName, String objectFullName,
			String attribute) {
		// Returns null when the attribute is absent from the copied map.
		return getEventByName( partitionName, objectFullName).getAttributes().get(attribute);
	}
}
