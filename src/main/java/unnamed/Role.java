/*
 * Models a game character built from the "/Roles/<id>" resource, which supplies its stat table,
 * default action, chat id list and an extra int sequence. After reading, the animator is chosen
 * from stats.mode, and mode 2 shares its three equipment slots and riding flag with MainCanvas
 * statics, so they carry over between instances. Equipment bonuses are summed into stat reads,
 * level-ups, refreshes and attacks. Movement checks map edges, blocked tiles and the map's
 * rectangle list before shifting position, and scrolls the map in mode 2.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Role{
    public VarTable      stats;
    public ActionAnimator      sprite;
    public int           roleId;
    public int           actionId;
    public int           variant;
    public int           subVariant;
    public int           posX;
    public int           posY;
    /**
     * Facing, one of UP, DOWN, LEFT or RIGHT (0 to 3); move() keeps it even when the step is
     * refused.
     */
    public int           direction;
    
    /**
     * Overwritten by every calcAttack call to record whether that attack doubled its power.
     */
    public boolean  critical;
    /**
     * Three slots; slot 2 is the one riding depends on, and toggleRiding refuses while it is
     * empty.
     */
    public GoodsInfo[] items;
    public TileMap     map;
    public int[]        chatIds;
    /**
     * Starts at 0, so the first sequential nextChatId returns chatIds[1].
     */
    public int          chatIndex;
    
    public boolean      riding = false;
    public int altSequence[];
    
    public Role( int id, int x, int y, int dir ) {
        // The -1 values tell readData to take actionId from the resource and tell initByMode to
        // build the one-argument animator.
        actionId = -1; variant = -1; subVariant = -1;
        
        roleId = id;

        DataInputStream dis = DataUtils.openStream( "/Roles/" + id );
        readData( dis );
        DataUtils.closeStream( dis );
        
        // Must follow readData, because the animator choice switches on stats.mode, which exists
        // only once the stream is read.
        initByMode();
        
        posX = x;
        posY = y;
        direction = dir;
    }
    
    /**
     * The given action overrides the one stored in the resource; readData reads that short and
     * discards it.
     */
    public Role( int id, int x, int y, int dir, int action ) {
        roleId = id;
        variant = -1;
        subVariant = -1;
        actionId = action;
        
        DataInputStream dis = DataUtils.openStream( "/Roles/" + id );
        readData( dis );
        DataUtils.closeStream( dis );
        
        initByMode();
        
        posX = x;
        posY = y;
        direction = dir;
    }
    
    private void initByMode() {
        items = new GoodsInfo[ 3 ];
        int tmp;
        switch ( stats.mode ) {
            case 0:
                if ( variant != -1 )
                    sprite = new ActionAnimator( actionId, variant, subVariant );
                else
                    sprite = new ActionAnimator( actionId );
            break;
            case 2:
                // While a save is loading, calls loadSaveData repeatedly until it fills the shared
                // equipment.
                if ( MainCanvas.equipment == null && GameLoader.loading )
                    while ( MainCanvas.equipment == null )
                    {
                        GameLoader.loadSaveData();
                    }
                // With no save, this role's new array becomes the shared equipment and slot 1
                // starts with GoodsInfo(0).
                if ( MainCanvas.equipment == null ) {
                    MainCanvas.equipment = items;
                    swapItem( (byte)1, new GoodsInfo( 0 ) );
                }
                items = MainCanvas.equipment;
                riding = MainCanvas.riding;

                // A stored riding flag is cleared, here and in MainCanvas, when slot 2 holds
                // nothing to ride.
                if ( items[ 2 ] == null && riding ) {
                    riding = false;
                    MainCanvas.riding = riding;
                }
                
                // When peekState returns 29, the actionId from the constructor or resource is kept
                // instead of the ride or walk action.
                tmp = GameView.peekState( true );
                if ( tmp != 29 ) {
                    if ( items[ 2 ] != null && riding )
                        actionId = LevelLayout.rideAction;
                    else
                        actionId = LevelLayout.codeZero;
                }
                sprite = new ActionAnimator( actionId );
            break;
            default:
                sprite = null;
            break;
        }
    }
    
    /**
     * Stat 14 accumulates toward threshold stat 15; e.g. 120 against 100 leaves 20, then stats are
     * recomputed and equipment reapplied. Below the threshold nothing changes and false is
     * returned.
     */
    public final boolean  levelUp(){
        int maxAP = stats.getValue( (byte)15 );
        int curAP = stats.getValue( (byte)14 );
        if ( curAP < maxAP )
            return false;
        stats.setValue( (byte)14, curAP - maxAP );
        // Recomputing overwrites base values, so applyEquipment must run after it or bonuses would
        // be lost.
        stats.evaluateAll( stats.values, true );
        applyEquipment();
        stats.applyCopies();
        return true;
    }
    
    public final void refreshStats(){
        // relative is forced false only for this recomputation and put back afterwards.
        boolean oldRelative = stats.relative;
        stats.relative = false;
        stats.evaluateAll( stats.values, true );
        applyEquipment();
        stats.relative = oldRelative;
    }
    
    /**
     * Adds the summed slot bonus to stats 3, 5, 15, 6, 9, 7 and 11. Each call adds again, so it
     * belongs right after evaluateAll.
     */
    private void applyEquipment(){
        int value;
        value = stats.getValue( (byte)3 ) + equipmentBonus( (byte)3 );
        stats.setValue( (byte)3, value );
        
        value = stats.getValue( (byte)5 ) + equipmentBonus( (byte)5 );
        stats.setValue( (byte)5, value );
        
        value = stats.getValue( (byte)15 ) + equipmentBonus( (byte)15 );
        stats.setValue( (byte)15, value );
        
        value =stats.getValue( (byte)6 ) + equipmentBonus( (byte)6 );
        stats.setValue( (byte)6, value );
        
        value =stats.getValue( (byte)9 ) + equipmentBonus( (byte)9 );
        stats.setValue( (byte)9, value );
        
        value =stats.getValue( (byte)7 ) + equipmentBonus( (byte)7 );
        stats.setValue( (byte)7, value );

        value =stats.getValue( (byte)11 ) + equipmentBonus( (byte)11 );
        stats.setValue( (byte)11, value );
    }
    
    public final void release(){
        // Mode-2 items are left alone because MainCanvas.equipment still holds the same array.
        if ( items != null && stats.mode != 2 ) {
            for ( byte i = 0; i < 3; i++ ) {
                if ( items[ i ] != null )
                    items[ i ].release();
                items[ i ] = null;
            }
        }
        items = null;
        if ( sprite != null ) {
            sprite.release();
            sprite = null;
        }
        stats.release();
        stats = null;
        chatIds = null;
        altSequence = null;
        map = null;
    }
    
    /**
     * Random mode picks any index below the length; sequential mode steps forward and wraps, e.g.
     * length 3 goes 2 to 3 to 0.
     */
    public final int nextChatId( boolean random ){
        chatIndex = ( random ? MathUtil.randomBelow( chatIds.length )
                                                                   : chatIndex + 1 );
        if ( chatIndex >= chatIds.length )
            chatIndex = 0;
        return chatIds[ chatIndex ];
    }
    
    public final void draw( Graphics g, int x, int y ){
        if ( sprite != null )
            sprite.paint( g, posX - x, posY - y );
    }
    
    /**
     * Power is stat 6 plus bonus, doubled when randomRange(0, 100) falls below crit stat 7 plus
     * bonus. The target's defense (stat 9 plus bonus) is scaled by a random 80 to 100 percent;
     * e.g. power 30, defense 20, roll 90 gives 30 - 18 = 12.
     */
    public final int calcAttack( Role target ){
        int attackPower = stats.getValue( (byte)6 ) + equipmentBonus( (byte)6 );
        int critRate    = stats.getValue( (byte)7 ) + equipmentBonus( (byte)7 );

        if ( MathUtil.randomRange( 0, 100 ) < critRate ){
            attackPower = attackPower << 1;
            critical = true;
        }
        else
            critical = false;
        
        int defense = target.stats.getValue( (byte)9 ) + target.equipmentBonus( (byte)9 );
        
        int damage = attackPower - ( defense * MathUtil.randomRange( 80, 100 ) / 100 );
        // Any non-positive result becomes a small random value from randomRange(0, 3).
        if ( damage <= 0 )
            damage = MathUtil.randomRange( 0, 3 );
        return damage;
    }

    private int equipmentBonus( byte rtype ){
        Object tmpps = null;

        // When checksumMismatch0 reports true, every equipment bonus is 0.
        boolean b = GameView.checksumMismatch0();
        if( b )
            return 0;
        int result = 0;
        for ( byte i = 0; i < 3; i++ )
            if ( items[ i ] != null )
                result += items[ i ].getAttribute( rtype );
        return result;
    }

    /**
     * Returns the previous occupant so the caller can keep or release it; slot must be 0 to 2.
     */
    public final GoodsInfo swapItem( byte slot, GoodsInfo goods ) {
        GoodsInfo last = items[ slot ];
        items[ slot ] = goods;
        return last;
    }

    public final int getStat( byte statId ){
        // A negative index means the stat has no slot in the table, and 0 is returned.
        int index = RoleTable.indexOfStat( statId );
        
        if ( index >= 0 )
            return stats.values[ index ] + equipmentBonus( statId );
        return 0;
    }

    /**
     * The slot bonus for stat 10 counts only while riding; a total of 0 falls back to
     * DEFAULT_STEP.
     */
    private int getMoveStep(){
        // statId 10 = move speed
        int step = stats.getValue( (byte)10 );
        if ( riding ) {
            step += equipmentBonus( (byte)10 );
        }
        if ( step == 0 )
            step = DEFAULT_STEP;
        return step; 
    }
    
    public final boolean toggleRiding(){
        if ( items[ 2 ] == null )
            return false;
        riding = !riding;
        MainCanvas.riding = riding;
        return true;
    }
    
    /**
     * A refused or -1 move only turns the role and sets a standing action (1 to 4); a successful
     * move shifts by the step and sets a walking action (5 to 8).
     */
    public final boolean move( byte direction ) {
        int stepSize = getMoveStep();
        if ( direction == -1 || !canMoveTo( direction, stepSize ) ) {
            if ( direction != -1 )
                this.direction = direction;
            switch ( this.direction ) {
                case UP:        sprite.setActionType( (byte)1 ); break;
                case DOWN:      sprite.setActionType( (byte)2 ); break;
                case LEFT:      sprite.setActionType( (byte)3 ); break;
                case RIGHT:     sprite.setActionType( (byte)4 ); break;
            }
            return false;
        }
        this.direction = direction;
        switch ( direction ) {
            case UP:
                posY -= stepSize;
                sprite.setActionType( (byte)5 );
            break;
            case DOWN:
                posY += stepSize;
                sprite.setActionType( (byte)6 );
            break;
            case LEFT:
                posX -= stepSize;
                sprite.setActionType( (byte)7 );
            break;
            case RIGHT:
                posX += stepSize;
                sprite.setActionType( (byte)8 );
            break;
        }
        // Only mode 2 scrolls the map along with the new position.
        switch ( stats.mode ) {
            case 2:
                map.startScroll(posX, posY, stepSize);
            break;
        }
        return true;
    }
    
    /**
     * Shifts the sprite's bounds by the step and tests the two corners on the leading edge; e.g.
     * UP from y 5 with step 8 gives -3 and fails. Then the shifted box, offset by one pixel, is
     * tested against the map's rectangle list in every case.
     */
    private boolean canMoveTo( byte dir, int step ){
        if ( map == null )
            return true;
        Rect bounds = sprite.translatedBounds( posX, posY );
        int py      = bounds.y;
        int px        = bounds.x;
        int pw         = bounds.width;
        int ph        = bounds.height;
        switch ( dir ) {
            case UP: py -= step; if ( py < 0 ) return false; 
                     if ( map.isBlockedAt( px, py ) || map.isBlockedAt( px + pw - 1, py ) )
                        return false; 
                     break;
            // DOWN rejects reaching the height with >=, while RIGHT below allows the box to end
            // exactly at the width.
            case DOWN: py += step; if ( py + ph >= map.mapPixelHeight )
                                return false;
                        if ( map.isBlockedAt( px, py + ph - 1 )
                                    || map.isBlockedAt( px + pw - 1, py + ph - 1 ) )
                                return false;
                     break;
            case LEFT: px -= step; if ( px < 0 )
                                return false; 
                     if ( map.isBlockedAt( px, py ) || map.isBlockedAt( px, py + ph - 1 ) )
                        return false;
                     break;
            case RIGHT:px += step; if ( px + pw > map.mapPixelWidth )
                                return false;
                     if ( map.isBlockedAt( px + pw - 1, py ) || map.isBlockedAt( px + pw - 1, py + ph - 1 ) )
                        return false;
                     break;
            default:
                     break;
        }
        if ( map.collidesWithRectList( px + 1, py + 1, pw, ph ) )
            return false;
        return true;
    }
    
    /**
     * Reads in order: header, action short, stat table, four skipped bytes, chat id count and
     * shorts, four skipped bytes, sequence count and shorts. An exception stops reading silently
     * and leaves later fields unset.
     */
    private void readData( DataInputStream dis ) {
        try {
            DataUtils.skipHeader(dis);

            int count;
            if ( actionId == -1 )
                actionId  = dis.readShort();
            else
                dis.readShort();
            stats = new VarTable( dis );       
            
            dis.readByte();
            dis.readByte();
            dis.readByte();
            dis.readByte();

            count         = dis.readShort();
            chatIds  = new int[ count ];
            for ( int i = 0; i < chatIds.length; i++ )
                chatIds[i] = dis.readShort();
            
            dis.readByte();
            dis.readByte();
            dis.readByte();
            dis.readByte();

            count         = dis.readShort();
            altSequence  = new int[ count ];
            for ( int i = 0; i < altSequence.length; i++ )
                altSequence[i] = dis.readShort();
        }catch( Exception e ) {
            
        }
    }
    
    /**
     * Pixel step used when stat 10 plus any riding bonus totals 0.
     */
    private static final int DEFAULT_STEP = 0x08;
    public static final byte UP    = 0;
    public static final byte DOWN  = 1;
    public static final byte LEFT  = 2;
    public static final byte RIGHT = 3;
}
