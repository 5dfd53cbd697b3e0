package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Role{
    public VarTable      role;
    public ActionAnimator      sprite;
    public int           roleId;
    public int           type;
    public int           variant;
    public int           subVariant;
    public int           posX;
    public int           posY;
    public int           direction;
    
    public boolean  critical;
    public GoodsInfo[] items;
    public TileMap     map;
    public int[]        frameSequence;
    public int          sequenceIndex;
    
    public boolean      isHero = false;
    public int altSequence[];
    
    public Role( int i, int j, int k, int kk ) {
        type = -1; variant = -1; subVariant = -1;
        
        roleId = i;

        DataInputStream dis = DataUtils.openStream( "/Roles/" + i );
        readData( dis );
        DataUtils.closeStream( dis );
        
        initByMode();
        
        posX = j;
        posY = k;
        direction = kk;
    }
    
    public Role( int i, int j, int k, int kk, int kkk ) {
        roleId = i;
        variant = -1;
        subVariant = -1;
        type = kkk;
        
        DataInputStream dis = DataUtils.openStream( "/Roles/" + i );
        readData( dis );
        DataUtils.closeStream( dis );
        
        initByMode();
        
        posX = j;
        posY = k;
        direction = kk;
    }
    
    private void initByMode() {
        items = new GoodsInfo[ 3 ];
        int tmp;
        switch ( role.mode ) {
            case 0:
                if ( variant != -1 )
                    sprite = new ActionAnimator( type, variant, subVariant );
                else
                    sprite = new ActionAnimator( type );
            break;
            case 2:
                if ( MainCanvas.equipment == null && GameLoader.loading )
                    while ( MainCanvas.equipment == null )
                    {
                        GameLoader.loadSaveData();
                    }
                if ( MainCanvas.equipment == null ) {
                    MainCanvas.equipment = items;
                    swapItem( (byte)1, new GoodsInfo( 0 ) );
                }
                items = MainCanvas.equipment;
                isHero = MainCanvas.riding;

                if ( items[ 2 ] == null && isHero ) {
                    isHero = false;
                    MainCanvas.riding = isHero;
                }
                
                tmp = GameView.peekState( true );
                if ( tmp != 29 ) {
                    if ( items[ 2 ] != null && isHero )
                        type = LevelLayout.rideAction;
                    else
                        type = LevelLayout.codeZero;
                }
                sprite = new ActionAnimator( type );
            break;
            default:
                sprite = null;
            break;
        }
    }
    
    public final boolean  trySpendAction(){
        int maxAP = role.getValue( (byte)15 );
        int curAP = role.getValue( (byte)14 );
        if ( curAP < maxAP )
            return false;
        role.setValue( (byte)14, curAP - maxAP );
        role.evaluateAll( role.values, true );
        applyTurnStats();
        role.applyCopies();
        return true;
    }
    
    public final void replayTurn(){
        boolean oldBranch = role.relative;
        role.relative = false;
        role.evaluateAll( role.values, true );
        applyTurnStats();
        role.relative = oldBranch;
    }
    
    private void applyTurnStats(){
        int value;
        value = role.getValue( (byte)3 ) + equipmentBonus( (byte)3 );
        role.setValue( (byte)3, value );
        
        value = role.getValue( (byte)5 ) + equipmentBonus( (byte)5 );
        role.setValue( (byte)5, value );
        
        value = role.getValue( (byte)15 ) + equipmentBonus( (byte)15 );
        role.setValue( (byte)15, value );
        
        value =role.getValue( (byte)6 ) + equipmentBonus( (byte)6 );
        role.setValue( (byte)6, value );
        
        value =role.getValue( (byte)9 ) + equipmentBonus( (byte)9 );
        role.setValue( (byte)9, value );
        
        value =role.getValue( (byte)7 ) + equipmentBonus( (byte)7 );
        role.setValue( (byte)7, value );

        value =role.getValue( (byte)11 ) + equipmentBonus( (byte)11 );
        role.setValue( (byte)11, value );
    }
    
    public final void release(){
        if ( items != null && role.mode != 2 ) {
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
        role.release();
        role = null;
        frameSequence = null;
        altSequence = null;
        map = null;
    }
    
    public final int nextFrame( boolean random ){
        sequenceIndex = ( random ? (int)MathUtil.randomBelow( frameSequence.length )
                                                                   : sequenceIndex + 1 );
        if ( sequenceIndex >= frameSequence.length )
            sequenceIndex = 0;
        return frameSequence[ sequenceIndex ];
    }
    
    public final void draw( Graphics g, int x, int y ){
        if ( sprite != null )
            sprite.paint( g, posX - x, posY - y );
    }
    
    public final int calcAttack( Role target ){
        int attackPower = role.getValue( (byte)6 ) + equipmentBonus( (byte)6 );
        int critRate    = role.getValue( (byte)7 ) + equipmentBonus( (byte)7 );

        if ( (int)MathUtil.randomRange( 0, 100 ) < critRate ){
            attackPower = attackPower << 1;
            critical = true;
        }
        else
            critical = false;
        
        int defense = target.role.getValue( (byte)9 ) + target.equipmentBonus( (byte)9 );
        
        int damage = attackPower - ( defense * MathUtil.randomRange( 80, 100 ) / 100 );
        if ( damage <= 0 )
            damage = (int)MathUtil.randomRange( 0, 3 );
        return damage;
    }

    private int equipmentBonus( byte rtype ){
        Object tmpps = null;

        boolean b = GameView.checksumMismatch0();
        if( b )
            return 0;
        int result = 0;
        for ( byte i = 0; i < 3; i++ )
            if ( items[ i ] != null )
                result += items[ i ].getAttribute( rtype );
        return result;
    }

    public final GoodsInfo swapItem( byte byte0, GoodsInfo goods ) {
        GoodsInfo last = items[ byte0 ];
        items[ byte0 ] = goods;
        return last;
    }

    public final int getStat( byte statId ){
        int index;
        index = RoleTable.indexOfRole( statId );
        
        if ( index >= 0 )
            return role.values[ index ] + equipmentBonus( statId );
        return 0;
    }

    private int getMoveStep(){
        // statId 10 = move speed
        int step = role.getValue( (byte)10 );
        if ( isHero ) {
            step += equipmentBonus( (byte)10 );
        }
        if ( step == 0 )
            step = TAB;
        return step; 
    }
    
    public final boolean toggleFlip(){
        if ( items[ 2 ] == null )
            return false;
        isHero = !isHero;
        MainCanvas.riding = isHero;
        return true;
    }
    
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
        switch ( role.mode ) {
            case 2:
                map.startScroll(posX, posY, stepSize);
            break;
        }
        return true;
    }
    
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
    
    private void readData( DataInputStream dis ) {
        try {
            DataUtils.skipHeader(dis);

            int i1, t;
            if ( type == -1 )
                type  = ( (int)dis.readShort() );
            else
                dis.readShort();
            role = new VarTable( dis );       
            
            t = (int)dis.readByte();
            t = dis.readByte();
            t = dis.readByte();
            t = dis.readByte();

            i1         = dis.readShort();
            frameSequence  = new int[ i1 ];
            for ( int i = 0; i < frameSequence.length; i++ )
                frameSequence[i] = ((int)dis.readShort());
            
            t = dis.readByte();
            t = dis.readByte();
            t = dis.readByte();
            t = dis.readByte();

            i1         = dis.readShort();
            altSequence  = new int[ i1 ];
            for ( int i = 0; i < altSequence.length; i++ )
                altSequence[i] = ((int)dis.readShort());
        }catch( Exception e ) {
            
        }
    }
    
    private static final int TAB = 0x08;
    public static final byte UP    = 0;
    public static final byte DOWN  = 1;
    public static final byte LEFT  = 2;
    public static final byte RIGHT = 3;
}
