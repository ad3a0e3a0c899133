package unnamed;

/* An attribute with its index, label and type. Contains methods to get the
 * value of the attribute according to its type.
 */

public final class Attribute
{
    protected int index;
    public String label;
    public int type;
    private Object value;
    
    /**
     * Works only after setValue turned "True" or "False" into type 4. Otherwise the cast throws
     * ClassCastException.
     */
    public final boolean asBoolean()
    {
        return ((Boolean)value).booleanValue();
    }
    
    /**
     * Works only for type 2 values. Otherwise the cast throws ClassCastException.
     */
    public final int asInt()
    {
        return ((Integer)value).intValue();
    }
    
    public final int getIndex()
    {
        return index;
    }
    
    /**
     * type must be set before this call. It decides the conversion and may itself be changed.
     */
    public final void setValue( Object value )
    {
        switch (type) {
        
            // Only the exact strings "True" and "False" are converted. Any other case stays a
            // string.
            case 1:
                // the strings "False" and "True" are stored as booleans
                // and the type changes accordingly.
                if (((String)value).equals("False")) {
                    type = 4;
                    this.value = new Boolean(false);
                } 
                else if (((String)value).equals("True")) {
                    type = 4;
                    this.value = new Boolean(true);
                }
                else {
                    this.value = value;
                }
                break;
                
            case 2:
                // Non-numeric text throws NumberFormatException and leaves the previous value in
                // place.
                this.value = new Integer(Integer.parseInt((String)value));
            break;
            
            case 3:
                this.value = value;
                break;
                
            // Unknown types fall back to type 1 and keep the value unconverted.
            default:
                type = 1;
                this.value = value;
                System.out.println("Attribute type doesn't support: call Edgar");
        }
    }
}
