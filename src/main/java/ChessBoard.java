public final class ChessBoard {
    private  GameScreen owner;

    private boolean flag;

    private char searchLevel;


    private char opponentMode;


    private boolean redToMove;

    public int[] positions;

    public int[] startLayout = {-1,  -1, -1, -1,
                                  -1, -1,  -1, -1,
                                  -1, -1,  -1, -1,
                                  -1, -1,  -1, -1,
                                  199, 198, 200, 197, 201, 196, 202, 195,
                                  203,     164,          170,
                                  147,     149,          151,
                                  153,     155,
                                  55, 54, 56, 53, 57, 52, 58,
                                  51, 59,     84,       90,
                                  99,     101,         103,
                                  105,     107};

    public MoveHistory history;

    public final boolean isRed() {
        return this.redToMove;
    }

    public final void setRed(boolean turn) {
        this.redToMove = turn;
    }

    public final void toggleTurn() {
        this.redToMove = !this.redToMove;
    }

    public ChessBoard(GameScreen owner) {
        this.owner = owner;
        this.flag = false;
        this.searchLevel = 1;
        this.opponentMode = 1;
        this.positions = new int[16 * 16];
        initPositions();
        this.history = new MoveHistory(this);
    }

    public final void initPositions(){
        for (int i = 0; i < 256; i++) {
            positions[i] = 14;
        }
        for (int i = 16; i < 48; i++) {
            positions[startLayout[i]] = i;
        }
    }

    public final void resetTurn() {
        this.redToMove = false;
    }

    public final char getOpponentMode() {
        return this.opponentMode;
    }

    public final char getSearchLevel() {
        return this.searchLevel;
    }



    public final boolean isSelectable(int node) {
        int piece;
        if ((piece = positions[node]) == 14) {
            return false;
        }
        if ((piece & (redToMove ? 32 : 16)) != 0) {
            return true;
        } else {
            return false;
        }
    }



    public final int movePiece(int slot1, int slot2) {
        GameState.stateChanged = false;
        int piece = 14;
        //Find the target
        if (positions[slot2] != 14) {
            piece = (int) positions[slot2];
        }
        //Found the target
        if (positions[slot2] != 14) {
            startLayout[positions[slot2]] = 14;
            //Set the state
            if (positions[slot2] == 32) {
                GameState.setState(3);
            } else if (positions[slot2] == 16) {
                GameState.setState(4);
            } else {
                GameState.setState(1);
            }
        }
        startLayout[positions[slot1]] = slot2;
        positions[slot2] = positions[slot1];
        positions[slot1] = 14;
        owner.endTurn();
        if (GameState.currentState != 3 && GameState.currentState != 4) {
            if (!redToMove) {
                if (isFileClear()) {
                    GameState.setState(4);
                } else if (givesCheck()) {
                    GameState.setState(2);
                }
            } else {
                if (isFileClear()) {
                    GameState.setState(3);
                } else if (givesCheck()) {
                    GameState.setState(2);
                }
            }
            owner.endTurn();
            //Record the move in the history
            MoveHistory hist = this.history;
            int savedCaptured = piece;
            int savedTo = slot2;
            int savedFrom = slot1;
            MoveHistory li = hist;
             hist.entries[li.count].from = savedFrom;
            hist.entries[li.count].to = savedTo;
            hist.entries[li.count].captured = savedCaptured;
            li.count++;
            redToMove = !redToMove;
            return piece;
        }

        return piece;
    }

    private int findPiece(boolean red){
        //Find the general
        int general = 0;
        for (int i = 0; i < positions.length; i++) {
            if (red == false) {
                if (positions[i] == 32) {
                    general = i;
                    break;
                }
            } else {
                if (positions[i] == 16) {
                    general = i;
                    break;
                }
            }
        }

        return general;
    }

    // Whether a piece of the side to move can reach the opposing general
    private boolean givesCheck() {
        boolean flag=false;


        int square2 = findPiece(redToMove);

        for (int i = 0x33; i <= 0xCB; i++) {
            if (!redToMove) {
                if (positions[i] > 16 && positions[i] <= 31) {
                    if (isValidMove(i, square2)) {
                        flag = true;
                        break;
                    }
                }
            } else {
                if (positions[i] > 32 && positions[i] <= 47) {
                    if (isValidMove(i, square2)) {
                        flag = true;
                        break;
                    }
                }
            }
        }

        return flag ;
    }



    // Whether the two generals face each other on an open file
    private boolean isFileClear() {
        boolean result = true;



        int count=0;

        int piece1 = findPiece(true);
        int piece2 = findPiece(false);
        if (piece1 % 0x10 == piece2 % 0x10) {
            for (int i = (piece1 >> 4) - 1; i > (piece2 >> 4); i--) {
                if (positions[piece1 % 0x10 + (i << 4)] != 14) {
                    count++;
                }
            }
            if(count==0){
                result =  true;
            }
            else{
                result =  false;
            }

        } else {
            result =  false;
        }


        return result;
    }


    public final boolean isValidMove(int slot1, int slot2) {
        boolean result = true;


        //Check if move is valid for a piece
        int piece1;
        int piece2;
        piece1 = positions[slot1];
        piece2 = positions[slot2];
        if ((piece2 & (redToMove ? 32 : 16)) != 0) {
            System.out.println( "isValidMove return false!");
            return false;
        }
        switch (BoardTables.pieceTypes[piece1]) {
            case 0:
            case 7:
                //Validate king's move
                if (BoardTables.palaceSquares[slot2] && BoardTables.directionCode[(slot2 - slot1) + 0x100] == '\u0001') {
                    result = true;
                } else {
                    result =  false;
                }
                break;
            case 1:
            case 8:
                //Validate rook's move
                int i,j,k;
                i = (slot1 - slot2) % 16;
                j= ((slot1 - slot2) / 16);
                k= (slot1 % 16);
                int l=(slot2 % 16);
                int m=(slot1 / 16);
                int n=(slot2 / 16);
                if (k == l || m == n) {
                    int index=0;
                    if (i < 0) {
                        for (index=slot1+1;index<=slot2-1 ;index++) {
                            if (positions[index] != 14) {
                                return false;
                            }
                        }
                    }
                    if (i > 0) {
                        for (index=slot2+1;index<=slot1-1;index++) {
                            if (positions[index] != 14) {
                                return false;
                            }

                        }
                    }
                    if (j < 0) {
                        for (index=slot1+16;index<=slot2-16;index+=16) {
                            if (positions[index] != 14) {
                                return false;
                            }
                        }
                    }
                    if (j > 0) {

                            for (index=slot2+16;index<=slot1-16 ;index+=16) {
                            if (positions[index] != 14) {
                                return false;
                            }
                        }
                    }
                } else {
                    result =  false;
                }
                break;
            case 2:
            case 9:
                //Validate knight's move
                result =  (BoardTables.horseLegLookup[(slot2 - slot1) + 0x100] != 0)
                        && (positions[slot1
                        + BoardTables.horseLegLookup[(slot2 - slot1) + 0x100]] == 14);
                break;
            case 3:
            case 10:
                //Validate bishop's move
                if ((((slot1 ^ slot2) & 0x80) == 0)
                        && (positions[(slot1 + slot2) >> 1] == 14)
                        && (BoardTables.directionCode[(slot2 - slot1) + 0x100] == '\u0003')) {
                    result = true;
                } else {
                    result = false;
                }
                break;
            case 4:
            case 11:
                //Validate advisor's move
                if (BoardTables.palaceSquares[slot2] == true
                        && BoardTables.directionCode[(slot2 - slot1) + 0x100] == '\u0002') {
                    result = true;
                } else {
                    return false;
                }
                break;
            case 5:
            case 12:
                //Validate cannon's move
                int i1,j1,k1;

                i1 = (slot1 - slot2) % 16;
                j1= ((slot1 - slot2) / 16);
                k1= slot1 % 16;
                int l1=(slot2 % 16);
                int m1=(slot1 / 16);
                int n1=(slot2 / 16);

                if (k1 == l1 || m1 == n1) {
                    if (positions[slot2] != 14) {
                        int count=0;
                        int index=0;
                        if (i1 < 0) {

                            for (index=slot1+1;index<=slot2-1;index++) {
                                if (positions[index] != 14) {
                                    count++;
                                }
                            }
                        }

                        if (i1 > 0) {

                            for (index=slot2+1;index<=slot1-1;index++) {
                                if (positions[index] != 14) {
                                    count++;
                                }
                            }
                        }

                        if (j1 < 0) {

                            for (index=slot1+16;index<=slot2-16;index+=16) {
                                if (positions[index] != 14) {
                                    count++;
                                }
                            }
                        }
                        if (j1 > 0) {

                            for (index=slot2+16;index<=slot1-16 ;index+=16) {
                                if (positions[index] != 14) {
                                    count++;
                                }
                            }
                        }
                        if(count==1){
                            result = true;
                        }
                        else{
                            result = false;
                        }
                    } else {

                        if (i1 < 0) {
                            for (int index=slot1+1;index<=slot2-1 ;index++) {
                                if (positions[index] != 14) {
                                    return false;
                                }
                            }
                        }

                        if (i1 > 0) {
                            for (int index=slot2+1;index<=slot1-1;index++) {
                                if (positions[index] != 14) {
                                    return false;
                                }
                            }
                        }

                        if (j1 < 0) {
                            for (int index=slot1+16;index<=slot2-16;index+=16) {
                                if (positions[index] != 14) {
                                    return false;
                                }
                            }
                        }

                        if (j1 > 0) {
                            for (int index=slot2+16;index<=slot1-16 ;index+=16) {
                                if (positions[index] != 14) {
                                    return false;
                                }
                            }
                        }
                    }

                } else {
                    result = false;
                }
                break;
            case 6:
                //Validate pawn's move
                result = slot2 == slot1 - 16
                        || (slot2 & 0x80) == 0
                        && (slot2 == slot1 - 1 || slot2 == slot1 + 1);
                break;
            case 13:
                //Validate the other side's pawn move
                result = slot2 == slot1 + 16
                        || (slot2 & 0x80) != 0
                        && (slot2 == slot1 - 1 || slot2 == slot1 + 1);
                break;
            default:
                break;
        }

        return result;
    }
}
