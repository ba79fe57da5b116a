/*
 * Цвета интерфейса
 */

public class Color{
    /**
     * Twenty slots, of which the constructor sets indexes 0 to 13; the rest stay 0.
     */
    int[] color = new int[20];
    
    Color(){
	color[0] = 0x6464FF;
	color[1] = 0xFFFFFF;
	color[2] = 0x000000;
	color[3] = 0xFFFFFF;
	color[4] = 0x0000FF;
	color[5] = 0xFFFFFF;
	color[6] = 0x000055;
	color[7] = 0xFFFFFF;
	color[8] = 0x6464FF;
	color[9] = 0xFFFFFF;
	color[10] = 0x999999;
	color[11] = 0x0000FF;
	color[12] = 0x000044;
	color[13] = 0xAAAAFF;
    }
    
    /**
     * Writes every slot as a decimal followed by a comma, so 0x6464FF becomes "6579455,".
     */
    public String toString(){
	String s ="";
	for(int i=0;i<color.length;i++)s=s.concat(String.valueOf(color[i]).concat(","));
	return s;
    }
    
    /**
     * Expects at least twenty comma-terminated decimals; with fewer commas indexOf returns -1 and
     * substring throws.
     */
    void fromString(String s){
	for(int i=0;i<color.length;i++){
	    String c = s.substring(0,s.indexOf(","));
	    s = s.substring(s.indexOf(",")+1,s.length());
	    color[i] = Integer.valueOf(c).intValue();
	}
	if( (color[12]==color[13])&&(color[12]==0) ){ ///нулевые цвета выделения заменяются значениями по умолчанию
	    Color c = new Color();
	    color[12]=c.color[12];
	    color[13]=c.color[13];
	}
    }
}
